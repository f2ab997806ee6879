/*
 * Carries a workforce command (action, job, amount and a flag for taking from busy workers) from
 * client to server. The client builds and sends it through send or request. The network layer
 * serializes it with encode and rebuilds it with the buffer constructor. On the server, handle
 * passes the fields and the sending player to WorkforceServerEvents.handle.
 */
package com.britenix.reignofnether.workforce;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class WorkforceServerboundPacket {

    private final WorkforceServerEvents.Action action;
    private final WorkforceServerEvents.Job job;
    private final WorkforceServerEvents.Amount amount;
    private final boolean takeFromBusy;


    public static void send(WorkforceServerEvents.Action action, WorkforceServerEvents.Job job, WorkforceServerEvents.Amount amount, boolean takeFromBusy)
    {
        PacketHandler.INSTANCE.sendToServer(
                new WorkforceServerboundPacket(action, job, amount, takeFromBusy)
        );
    }

    /**
     * Sends a REQUEST action with the other fields fixed at IDLE, ONE and false.
     */
    public static void request()
    {
        WorkforceServerboundPacket.send(
                WorkforceServerEvents.Action.REQUEST,
                WorkforceServerEvents.Job.IDLE,
                WorkforceServerEvents.Amount.ONE,
                false
        );
    }

    public WorkforceServerboundPacket(WorkforceServerEvents.Action action, WorkforceServerEvents.Job job, WorkforceServerEvents.Amount amount, boolean takeFromBusy) {
        this.action = action;
        this.job = job;
        this.amount = amount;
        this.takeFromBusy = takeFromBusy;
    }

    /**
     * Reads the fields in the same order encode writes them, so reordering either side breaks
     * decoding.
     */
    public WorkforceServerboundPacket(final FriendlyByteBuf buffer)
    {
        this.action = buffer.readEnum(WorkforceServerEvents.Action.class);
        this.job = buffer.readEnum(WorkforceServerEvents.Job.class);
        this.amount = buffer.readEnum(WorkforceServerEvents.Amount.class);
        this.takeFromBusy = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer)
    {
        buffer.writeEnum(this.action);
        buffer.writeEnum(this.job);
        buffer.writeEnum(this.amount);
        buffer.writeBoolean(this.takeFromBusy);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx)
    {
        // Queues the work through the context instead of running it here, and skips it when there
        // is no sending player.
        ctx.get().enqueueWork(() -> {
            final ServerPlayer player = ctx.get().getSender();
            if (player != null)
                WorkforceServerEvents.handle(player, this.action, this.job, this.amount, this.takeFromBusy);
        });
        // The packet is marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
