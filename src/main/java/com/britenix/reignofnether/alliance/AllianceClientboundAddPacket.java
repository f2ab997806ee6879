/*
 * Carries two owner names from server to client. The buffer constructor reads them in the same
 * order toBytes writes them. The handler queues AlliancesClient.addAlliance as context work rather
 * than changing the map directly in handle.
 */
package com.britenix.reignofnether.alliance;

import com.britenix.reignofnether.forge.network.NetworkEvent;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

/** Adds one alliance between two owners on the client; the counterpart of AllianceClientboundRemovePacket. */
public class AllianceClientboundAddPacket {

    private final String owner1;
    private final String owner2;

    public AllianceClientboundAddPacket(String owner1, String owner2) {
        this.owner1 = owner1;
        this.owner2 = owner2;
    }

    public AllianceClientboundAddPacket(FriendlyByteBuf buf) {
        // Must match toBytes: owner1 first, then owner2.
        this.owner1 = buf.readUtf();
        this.owner2 = buf.readUtf();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeUtf(this.owner1);
        buf.writeUtf(this.owner2);
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> AlliancesClient.addAlliance(this.owner1, this.owner2));
        context.setPacketHandled(true);
        return true;
    }
}
