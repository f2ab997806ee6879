/*
 * The server flattens per-job lists of worker ids into int arrays in send and addresses the packet
 * to one player. encode writes the row count, each row as a varint array, the two ints and the job
 * enum, and the buffer constructor reads them back in exactly that order. On arrival, handle
 * passes the fields to WorkforceClient.update on the client side.
 */
package com.britenix.reignofnether.workforce;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.workforce.WorkforceServerEvents.Job;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Server → the owner: the ids of their workers per job (by Job ordinal), free farm slots, sites and the new-worker job. */
public class WorkforceClientboundPacket {

    private final int[][] ids;
    private final int freeFarmSlots;
    private final int sites;
    private final Job newWorkerJob;

    public static void send(ServerPlayer player, List<List<Integer>> ids, int freeFarmSlots, int sites, Job newWorkerJob) {
        // Each boxed list becomes one int row at the same index, so lists [[5, 7], []] become rows
        // {5, 7} and {}.
        int[][] arr = new int[ids.size()][];
        for (int i = 0; i < arr.length; i++)
            arr[i] = ids.get(i).stream().mapToInt(Integer::intValue).toArray();
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new WorkforceClientboundPacket(arr, freeFarmSlots, sites, newWorkerJob));
    }

    public WorkforceClientboundPacket(int[][] ids, int freeFarmSlots, int sites, Job newWorkerJob) {
        this.ids = ids;
        this.freeFarmSlots = freeFarmSlots;
        this.sites = sites;
        this.newWorkerJob = newWorkerJob;
    }

    public WorkforceClientboundPacket(FriendlyByteBuf buffer) {
        // The row count is read as a plain int because encode writes it with writeInt; changing
        // either side alone would misread every field after it.
        this.ids = new int[buffer.readInt()][];
        for (int i = 0; i < ids.length; i++)
            ids[i] = buffer.readVarIntArray();
        this.freeFarmSlots = buffer.readInt();
        this.sites = buffer.readInt();
        // The enum travels as its ordinal, so both sides need the same order of Job constants.
        this.newWorkerJob = buffer.readEnum(Job.class);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(ids.length);
        for (int[] jobIds : ids)
            buffer.writeVarIntArray(jobIds);
        buffer.writeInt(freeFarmSlots);
        buffer.writeInt(sites);
        buffer.writeEnum(newWorkerJob);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The update runs only on the client distribution, queued onto the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                WorkforceClient.update(ids, freeFarmSlots, sites, newWorkerJob)));
        // The packet is marked handled before the queued update runs.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
