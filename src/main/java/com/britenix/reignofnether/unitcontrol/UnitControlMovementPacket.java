/*
 * Carries one tick of possession input, three axis floats and jump, sprint and sneak flags, from
 * the client to the server. The client calls sendToServer with raw input, and the payload goes out
 * through the shared PacketHandler channel. On arrival, handle queues the work so that
 * UnitControlManager can find the unit this sender controls and apply the same movement there.
 */
package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import com.britenix.reignofnether.forge.network.NetworkEvent;

/**
 * Network packet for unit control movement input.
 */
public class UnitControlMovementPacket {
    private final float forward;
    private final float strafe;
    private final float up;
    private final boolean jump;
    private final boolean sprint;
    private final boolean sneak;
    
    public UnitControlMovementPacket(float forward, float strafe, float up, boolean jump, boolean sprint, boolean sneak) {
        this.forward = forward;
        this.strafe = strafe;
        this.up = up;
        this.jump = jump;
        this.sprint = sprint;
        this.sneak = sneak;
    }
    
    /**
     * Reads the three floats and then the three booleans in the same order that toBytes writes
     * them, so reordering either side shifts every later field.
     */
    public UnitControlMovementPacket(FriendlyByteBuf buf) {
        this.forward = buf.readFloat();
        this.strafe = buf.readFloat();
        this.up = buf.readFloat();
        this.jump = buf.readBoolean();
        this.sprint = buf.readBoolean();
        this.sneak = buf.readBoolean();
    }
    
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeFloat(forward);
        buf.writeFloat(strafe);
        buf.writeFloat(up);
        buf.writeBoolean(jump);
        buf.writeBoolean(sprint);
        buf.writeBoolean(sneak);
    }
    
    public boolean handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Movement is applied in queued work rather than directly in the handler. A null sender,
        // or a player with no recorded unit, makes the manager return without moving anything.
        ctx.enqueueWork(() -> {
            // Server side handling
            UnitControlManager.handleServerMovementInput(forward, strafe, up, jump, sprint, sneak, ctx.getSender());
        });
        // Marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
        return true;
    }
    
    public static void sendToServer(float forward, float strafe, float up, boolean jump, boolean sprint, boolean sneak) {
        UnitControlMovementPacket packet = new UnitControlMovementPacket(forward, strafe, up, jump, sprint, sneak);
        PacketHandler.INSTANCE.sendToServer(packet);
    }
}
