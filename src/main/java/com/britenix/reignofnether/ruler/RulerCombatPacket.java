/*
 * Carries one Ruler combat request from client to server. The static helpers build a packet and
 * send it; encode and the buffer constructor mirror each other field by field. On the server,
 * handle queues the work, drops requests with no sender or a non-finite aim, and dispatches to
 * RulerCombat, which enforces its own cooldowns.
 */
package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Client → server for the Ruler's own combat: MELEE, SHOOT, and DODGE. The server
 * is authoritative on every number — this packet is a request, validated and
 * rate-limited there. */
public class RulerCombatPacket {

    public enum Action { MELEE, SHOOT, DODGE }

    private final Action action;
    private final Vec3 aim;    // where the strike/shot is aimed (ignored for dodge)
    private final int targetId;// melee only: -1 for no chosen target
    private final float draw; // shoot only: the client's hold fraction, 0..1

    public static void melee(Vec3 aim, int targetId) {
        PacketHandler.INSTANCE.sendToServer(new RulerCombatPacket(Action.MELEE, aim, targetId, 0));
    }

    public static void shoot(Vec3 aim, float draw) {
        // targetId is -1 here because only melee reads it.
        PacketHandler.INSTANCE.sendToServer(new RulerCombatPacket(Action.SHOOT, aim, -1, draw));
    }

    public static void dodge() {
        // The unused fields still get fixed values because encode writes every field for every
        // action.
        PacketHandler.INSTANCE.sendToServer(new RulerCombatPacket(Action.DODGE, Vec3.ZERO, -1, 0));
    }

    public RulerCombatPacket(Action action, Vec3 aim, int targetId, float draw) {
        this.action = action;
        this.aim = aim;
        this.targetId = targetId;
        this.draw = draw;
    }

    public RulerCombatPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        // Reads must follow encode's exact order (enum, x, y, z, int, float), or every later field
        // is misread.
        this.aim = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.targetId = buffer.readInt();
        this.draw = buffer.readFloat();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(this.action);
        buffer.writeDouble(this.aim.x);
        buffer.writeDouble(this.aim.y);
        buffer.writeDouble(this.aim.z);
        buffer.writeInt(this.targetId);
        buffer.writeFloat(this.draw);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // NaN or infinite coordinates would flow into the reach, arc and launch-velocity math,
            // so such requests are dropped before dispatch.
            if (!Double.isFinite(aim.x) || !Double.isFinite(aim.y) || !Double.isFinite(aim.z)) return;
            switch (action) {
                case MELEE -> RulerCombat.melee(player, aim, targetId);
                case SHOOT -> RulerCombat.shoot(player, aim, draw);
                case DODGE -> RulerCombat.dodge(player);
            }
        });
        // Marked handled at once; the queued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
