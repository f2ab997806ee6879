/*
 * A client-to-server message with no payload: both constructors and toBytes carry nothing, and
 * handle queues UnitControlManager.onPlayerReleasesControl for the sending player.
 */
package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import com.britenix.reignofnether.forge.network.NetworkEvent;

/**
 * Network packet sent from client to server when a player releases control of a unit.
 */
public class UnitControlReleaseControlPacket {

    public UnitControlReleaseControlPacket() {
    }

    public UnitControlReleaseControlPacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The work is queued to run on the server's main thread rather than on the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // The sender is null when no player sent the packet, and then nothing happens.
            if (player != null)
                UnitControlManager.onPlayerReleasesControl(player);
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
        return true;
    }

    public static void sendToServer() {
        PacketHandler.INSTANCE.sendToServer(new UnitControlReleaseControlPacket());
    }
}
