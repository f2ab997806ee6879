/*
 * Network message telling clients to drop the alliance between two owners, or to clear every
 * alliance when it is a reset. On the wire it writes a boolean, followed by the two owner strings
 * only when the message is not a reset. The decoding constructor must read the fields in the same
 * order that toBytes writes them.
 */
package com.britenix.reignofnether.alliance;

import com.britenix.reignofnether.forge.network.NetworkEvent;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public class AllianceClientboundRemovePacket {

    private final String owner1;
    private final String owner2;
    private final boolean isReset;

    public AllianceClientboundRemovePacket(String owner1, String owner2) {
        this.owner1 = owner1;
        this.owner2 = owner2;
        this.isReset = false;
    }

    /**
     * Reset form. The empty owner strings are never written to the buffer.
     */
    public AllianceClientboundRemovePacket() {
        this.owner1 = "";
        this.owner2 = "";
        this.isReset = true;
    }

    public AllianceClientboundRemovePacket(FriendlyByteBuf buf) {
        // The flag is read first because it decides whether any strings follow.
        this.isReset = buf.readBoolean();
        if (!this.isReset) {
            // Reads each owner name with a length limit of Short.MAX_VALUE.
            this.owner1 = buf.readUtf(Short.MAX_VALUE);
            this.owner2 = buf.readUtf(Short.MAX_VALUE);
        }
        else {
            this.owner1 = "";
            this.owner2 = "";
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(this.isReset);
        if (!this.isReset) {
            buf.writeUtf(this.owner1);
            buf.writeUtf(this.owner2);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The alliance change is queued through enqueueWork on the context rather than done
        // directly in the handler.
        context.enqueueWork(() -> {
            if (this.isReset)
                AlliancesClient.resetAllAlliances();
            else
                AlliancesClient.removeAlliance(this.owner1, this.owner2);
        });
        context.setPacketHandled(true);
        return true;
    }
}
