/*
 * Carries one wall action from the client to the server, where handle dispatches it to the
 * matching WallServer method. The static helpers build and send a packet per action, filling
 * fields that action does not use with fixed values. Fields are written by encode and read back by
 * the buffer constructor in exactly the same order, so the two must change together.
 */
package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class WallServerboundPacket {

    /**
     * writeEnum sends the constant's ordinal, so both sides must list these constants in the same
     * order.
     */
    public enum Action { PLACE, CANCEL, UPGRADE }

    private final Action   action;
    private final BlockPos startPost;
    private final BlockPos endPost;
    private final boolean  gate;
    private final boolean  cannon;
    private final boolean  queue;
    private final int[]    builderIds;

    public static void place(BlockPos startPost, BlockPos endPost, boolean gate, boolean cannon,
                             int[] builderIds, boolean queue) {
        // The constructor takes queue before builderIds, the reverse of this method's parameters.
        PacketHandler.INSTANCE.sendToServer(new WallServerboundPacket(Action.PLACE,
                startPost, endPost, gate, cannon, queue, builderIds));
    }

    public static void cancel(BlockPos startPost, BlockPos endPost) {
        PacketHandler.INSTANCE.sendToServer(new WallServerboundPacket(Action.CANCEL,
                startPost, endPost, false, false, false, new int[0]));
    }

    public static void upgrade(BlockPos wallPos, int[] builderIds, boolean queue) {
        // The clicked position fills both post fields; the handler only reads startPost for an
        // upgrade.
        PacketHandler.INSTANCE.sendToServer(new WallServerboundPacket(Action.UPGRADE,
                wallPos, wallPos, false, false, queue, builderIds));
    }

    public WallServerboundPacket(Action action, BlockPos startPost, BlockPos endPost,
                                 boolean gate, boolean cannon, boolean queue, int[] builderIds) {
        this.action     = action;
        this.startPost  = startPost;
        this.endPost    = endPost;
        this.gate       = gate;
        this.cannon     = cannon;
        this.queue      = queue;
        this.builderIds = builderIds;
    }

    public WallServerboundPacket(FriendlyByteBuf buffer) {
        this.action     = buffer.readEnum(Action.class);
        this.startPost  = buffer.readBlockPos();
        this.endPost    = buffer.readBlockPos();
        this.gate       = buffer.readBoolean();
        this.cannon     = buffer.readBoolean();
        this.queue      = buffer.readBoolean();
        this.builderIds = buffer.readVarIntArray();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(this.action);
        buffer.writeBlockPos(this.startPost);
        buffer.writeBlockPos(this.endPost);
        buffer.writeBoolean(this.gate);
        buffer.writeBoolean(this.cannon);
        buffer.writeBoolean(this.queue);
        buffer.writeVarIntArray(this.builderIds);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The action runs through enqueueWork rather than on the network thread, and a missing
        // sender drops it.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            switch (this.action) {
                case PLACE   -> WallServer.place(player, this.startPost, this.endPost,
                        this.gate, this.cannon, this.builderIds, this.queue);
                case CANCEL  -> WallServer.cancel(player, this.startPost, this.endPost);
                case UPGRADE -> WallServer.upgrade(player, this.startPost, this.builderIds, this.queue);
            }
        });
        // The packet is marked handled at once, before the queued work has run, and a rejected
        // request still counts as handled.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
