/*
 * Carries building state from the server to clients as one packet type tagged with an Action. The
 * static factories fill only the fields their action uses and hand the packet to send, which
 * broadcasts it or targets one player. encode writes the action and origin and then an
 * action-specific tail, and the buffer constructor reads that same tail back in the same order. On
 * arrival, handle queues the packet onto the client's main thread and passes it to
 * BuildingClientEvents.onPacket. Fields an action does not carry keep their defaults on the
 * client.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;

import org.jspecify.annotations.Nullable;

/** Server → client: keeps each client's copy of the buildings in step with the server's. */
public class BuildingClientboundPacket {

    /**
     * The action decides which fields encode writes and the buffer constructor reads. A new
     * constant with no case in both switches travels with only its action and origin.
     */
    public enum Action { PLACE, SYNC, CAPITOL_UPGRADE, DESTROY, PRODUCTION_QUEUE }

    final Action action;
    final BlockPos pos;           // building origin
    String name = "";             // PLACE: building name
    Rotation rotation = Rotation.NONE;
    String ownerName = "";
    boolean isBuilt = false;
    int number = 0;               // PLACE/SYNC: blocks placed; CAPITOL_UPGRADE: the code
    int upgradeCode = 0;          // PLACE
    String extraData = "";        // PLACE
    List<String> items = new ArrayList<>(); // PRODUCTION_QUEUE: item names, head first
    float headTicksLeft = 0;      // PRODUCTION_QUEUE

    private BuildingClientboundPacket(Action action, BlockPos pos) {
        this.action = action;
        this.pos = pos;
    }

    /**
     * If PacketHandler.INSTANCE is null, the packet is dropped without error. A null target
     * broadcasts to every player; otherwise only that player receives it.
     */
    private static void send(BuildingClientboundPacket packet, @Nullable ServerPlayer target) {
        if (PacketHandler.INSTANCE == null)
            return;
        PacketHandler.INSTANCE.send(target == null ? PacketDistributor.ALL.noArg()
                : PacketDistributor.PLAYER.with(() -> target), packet);
    }

    /** A capitol's upgrade code or a wall's tier code (see CapitolUpgrade.getCode). */
    public static void syncCapitolUpgrade(BlockPos buildingOrigin, int code) {
        BuildingClientboundPacket p = new BuildingClientboundPacket(Action.CAPITOL_UPGRADE, buildingOrigin);
        // The code travels in number, which CAPITOL_UPGRADE encodes as a single varint.
        p.number = code;
        send(p, null);
    }

    /** The building's placed-block count and owner. */
    public static void syncBuilding(BlockPos buildingOrigin, int blocksPlaced, String ownerName) {
        BuildingClientboundPacket p = new BuildingClientboundPacket(Action.SYNC, buildingOrigin);
        p.number = blocksPlaced;
        p.ownerName = ownerName;
        // isBuilt is looked up on the server rather than passed in. If no building resolves at the
        // origin, clients are told it is not built.
        Building b = BuildingServerEvents.getBuildingAt(buildingOrigin);
        p.isBuilt = b != null && b.isBuilt;
        send(p, null);
    }

    /** A whole building, to everyone or to one player who just joined. */
    public static void placeBuilding(Building b, @Nullable ServerPlayer target) {
        BuildingClientboundPacket p = new BuildingClientboundPacket(Action.PLACE, b.originPos);
        p.name = b.name;
        p.rotation = b.rotation;
        p.ownerName = b.ownerName;
        p.isBuilt = b.isBuilt;
        p.number = b.getBlocksPlaced();
        p.upgradeCode = b.getUpgradeLevel();
        // A null extra-data value becomes "", so encode always has a string to write.
        p.extraData = b.getExtraData() == null ? "" : b.getExtraData();
        send(p, target);
    }

    public static void destroyBuilding(BlockPos buildingOrigin) {
        send(new BuildingClientboundPacket(Action.DESTROY, buildingOrigin), null);
    }

    public static void syncProductionQueue(ProductionBuilding b) {
        syncProductionQueue(b, null);
    }

    static void syncProductionQueue(ProductionBuilding b, @Nullable ServerPlayer target) {
        BuildingClientboundPacket p = new BuildingClientboundPacket(Action.PRODUCTION_QUEUE, b.originPos);
        for (ProductionItem item : b.productionQueue)
            p.items.add(item.getItemName());
        // Only the first queued item's remaining ticks are sent. An empty queue sends 0 with an
        // empty name list.
        p.headTicksLeft = b.productionQueue.isEmpty() ? 0 : b.productionQueue.get(0).ticksLeft;
        send(p, target);
    }

    // read in exactly the order encode writes
    public BuildingClientboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        this.pos = buffer.readBlockPos();
        switch (action) {
            case PLACE -> {
                name = buffer.readUtf();
                rotation = buffer.readEnum(Rotation.class);
                ownerName = buffer.readUtf();
                isBuilt = buffer.readBoolean();
                number = buffer.readVarInt();
                upgradeCode = buffer.readVarInt();
                // Read with the same Integer.MAX_VALUE length cap that encode writes with, so
                // extra data longer than the default string limit, such as an encoded wall plan,
                // gets through.
                extraData = buffer.readUtf(Integer.MAX_VALUE);
            }
            case SYNC -> {
                number = buffer.readVarInt();
                ownerName = buffer.readUtf();
                isBuilt = buffer.readBoolean();
            }
            case CAPITOL_UPGRADE -> number = buffer.readVarInt();
            case PRODUCTION_QUEUE -> {
                // The count prefix written by encode comes first, then that many item names, head
                // first.
                int n = buffer.readVarInt();
                for (int i = 0; i < n; i++)
                    items.add(buffer.readUtf());
                headTicksLeft = buffer.readFloat();
            }
            case DESTROY -> { }
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(action);
        buffer.writeBlockPos(pos);
        switch (action) {
            case PLACE -> {
                buffer.writeUtf(name);
                buffer.writeEnum(rotation);
                buffer.writeUtf(ownerName);
                buffer.writeBoolean(isBuilt);
                buffer.writeVarInt(number);
                buffer.writeVarInt(upgradeCode);
                buffer.writeUtf(extraData, Integer.MAX_VALUE);
            }
            case SYNC -> {
                buffer.writeVarInt(number);
                buffer.writeUtf(ownerName);
                buffer.writeBoolean(isBuilt);
            }
            case CAPITOL_UPGRADE -> buffer.writeVarInt(number);
            case PRODUCTION_QUEUE -> {
                buffer.writeVarInt(items.size());
                for (String item : items)
                    buffer.writeUtf(item);
                buffer.writeFloat(headTicksLeft);
            }
            case DESTROY -> { }
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work off the network thread onto the main thread. DistExecutor
        // runs onPacket only on the client distribution, so a dedicated server never touches
        // client-side classes.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BuildingClientEvents.onPacket(this)));
        // Marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
