/*
 * Carries one treasury Action from the client to the server. The buffer constructor and encode
 * mirror each other using the enum. handle runs the work on the server thread and passes the
 * sender's action to TreasuryServerEvents.handleAction, which does all the checks.
 */
package com.britenix.reignofnether.treasury;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

// Client -> Server: one treasury interaction (handled as enqueued work on the server thread).
public class TreasuryServerboundPacket {

    private final TreasuryServerEvents.Action action;

    public static void send(TreasuryServerEvents.Action action) {
        PacketHandler.INSTANCE.sendToServer(new TreasuryServerboundPacket(action));
    }

    public TreasuryServerboundPacket(TreasuryServerEvents.Action action) { this.action = action; }

    public TreasuryServerboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(TreasuryServerEvents.Action.class);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(this.action);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The treasury statics are changed only on the server thread, so the work is queued there
        // rather than run on the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // If there is no sender, the action is dropped without any reply.
            if (sp != null)
                TreasuryServerEvents.handleAction(sp, this.action);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}
