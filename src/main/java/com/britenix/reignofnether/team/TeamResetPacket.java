package com.britenix.reignofnether.team;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import com.britenix.reignofnether.forge.network.NetworkEvent;

/** Server to clients: forget every team; the syncs that follow bring back the ones that remain. */
public class TeamResetPacket {

    public TeamResetPacket() {
    }

    public TeamResetPacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The reset is queued onto the main thread, so it runs before the team syncs the server
        // sends after it.
        context.enqueueWork(TeamClientEvents::resetAllTeams);
        context.setPacketHandled(true);
        return true;
    }
}
