/*
 * Sends a client's request about its own player to the server. The static helpers build a packet
 * and send it. encode and the buffer constructor write and read the same five fields in the same
 * order. handle passes the request through enqueueWork for the sending player. START_RTS starts a
 * match at the given point with the chosen faction; TELEPORT moves the player only if they are
 * already an RTS player.
 */
package com.britenix.reignofnether.player;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.util.Faction;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Client requests about the sending player: start an RTS match, or move the player (the topdown camera). */
public class PlayerServerboundPacket {

    public enum Action { START_RTS, TELEPORT }

    private final Action action;
    private final Faction faction;
    private final double x;
    private final double y;
    private final double z;

    /**
     * Private, so outgoing packets are built only by startRTS and teleportPlayer.
     */
    private PlayerServerboundPacket(Action action, Faction faction, double x, double y, double z) {
        this.action = action;
        this.faction = faction;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void startRTS(Faction faction, double x, double y, double z) {
        PacketHandler.INSTANCE.sendToServer(new PlayerServerboundPacket(Action.START_RTS, faction, x, y, z));
    }

    public static void teleportPlayer(double x, double y, double z) {
        // Faction.NONE fills the faction slot, which is always written to the buffer even though
        // TELEPORT never reads it.
        PacketHandler.INSTANCE.sendToServer(new PlayerServerboundPacket(Action.TELEPORT, Faction.NONE, x, y, z));
    }

    /**
     * Reads in exactly the order encode writes; changing one side without the other shifts every
     * later field.
     */
    public PlayerServerboundPacket(FriendlyByteBuf buf) {
        this.action = buf.readEnum(Action.class);
        this.faction = buf.readEnum(Faction.class);
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(this.action);
        buf.writeEnum(this.faction);
        buf.writeDouble(this.x);
        buf.writeDouble(this.y);
        buf.writeDouble(this.z);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is looked up inside the queued work; if there is no sender, the request
            // is dropped.
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            switch (this.action) {
                // The match is started with the player's entity id, while the TELEPORT check goes
                // by the player's name.
                case START_RTS -> PlayerServerEvents.startRTS(player.getId(), new Vec3(this.x, this.y, this.z), this.faction);
                case TELEPORT -> {
                    // only a player in the match moves by the topdown camera
                    if (PlayerServerEvents.isRTSPlayer(player.getName().getString()))
                        player.teleportTo(this.x, this.y, this.z);
                }
            }
        });
        // Marked handled even when the queued work returns early for a null sender.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
