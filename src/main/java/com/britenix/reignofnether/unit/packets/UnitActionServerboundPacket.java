/*
 * Carries one order from a client to the server. encode and the buffer constructor must keep the
 * same field order: owner name, action, unitId as a full int so that -1 survives, the unit ids, a
 * presence flag before the optional targetPos, buildingPos, and shiftQueue. buildingPos is always
 * written, so a null value becomes the origin. handle sends a unit-less order for a building
 * straight to UnitServerEvents and queues every other order through addActionItem.
 */
package com.britenix.reignofnether.unit.packets;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

// client -> server: an order for a set of units (or, with no units, a building's ability or rally point)
public class UnitActionServerboundPacket {
    /**
     * The same origin value that UnitServerEvents treats as an unset building position.
     */
    private static final BlockPos NO_POS = new BlockPos(0, 0, 0);

    private final String ownerName;
    private final UnitAction action;
    /**
     * The id of the entity ordered at, with -1 for none; for a building order it is the rally or
     * ability target.
     */
    private final int unitId;
    private final int[] unitIds;
    private final @Nullable BlockPos targetPos;
    private final BlockPos buildingPos;
    private final boolean shiftQueue;

    public static void sendToServer(String ownerName, UnitAction action, int unitId, int[] unitIds,
                                    @Nullable BlockPos targetPos, @Nullable BlockPos buildingPos, boolean shiftQueue) {
        PacketHandler.INSTANCE.sendToServer(new UnitActionServerboundPacket(ownerName, action, unitId, unitIds,
                targetPos, buildingPos, shiftQueue));
    }

    public UnitActionServerboundPacket(String ownerName, UnitAction action, int unitId, int[] unitIds,
                                       @Nullable BlockPos targetPos, @Nullable BlockPos buildingPos, boolean shiftQueue) {
        this.ownerName = ownerName;
        this.action = action;
        this.unitId = unitId;
        this.unitIds = unitIds;
        this.targetPos = targetPos;
        // writeBlockPos cannot carry null, so a missing building position is stored as NO_POS.
        this.buildingPos = buildingPos == null ? NO_POS : buildingPos;
        this.shiftQueue = shiftQueue;
    }

    public UnitActionServerboundPacket(FriendlyByteBuf buffer) {
        this.ownerName = buffer.readUtf();
        this.action = buffer.readEnum(UnitAction.class);
        this.unitId = buffer.readInt();
        this.unitIds = buffer.readVarIntArray();
        // The boolean written by encode says whether a targetPos follows.
        this.targetPos = buffer.readBoolean() ? buffer.readBlockPos() : null;
        this.buildingPos = buffer.readBlockPos();
        this.shiftQueue = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUtf(ownerName);
        buffer.writeEnum(action);
        buffer.writeInt(unitId);
        buffer.writeVarIntArray(unitIds);
        buffer.writeBoolean(targetPos != null);
        if (targetPos != null)
            buffer.writeBlockPos(targetPos);
        buffer.writeBlockPos(buildingPos);
        buffer.writeBoolean(shiftQueue);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            // a player orders as themself; no sender means a server-side caller
            String owner = sender != null ? sender.getName().getString() : ownerName;
            // Example: no unit ids, buildingPos (10, 64, 10), action MOVE and unitId 42 set the
            // building's rally point on entity 42 if it is living, else on targetPos. Any other
            // action tries the building's ability for that action.
            if (unitIds.length == 0 && !buildingPos.equals(NO_POS) && sender != null) {
                Entity target = unitId >= 0 ? sender.level().getEntity(unitId) : null;
                LivingEntity living = target instanceof LivingEntity le ? le : null;
                if (action == UnitAction.MOVE) // a right click with the building selected
                    UnitServerEvents.setRallyPoint(owner, buildingPos, living, targetPos);
                else
                    UnitServerEvents.useBuildingAbility(sender.level(), action, owner, buildingPos, living);
            } else {
                // Everything else, including a unit-less order with no building, is queued and
                // applied on a later server tick.
                UnitServerEvents.addActionItem(owner, action, unitId, unitIds, targetPos, buildingPos, shiftQueue);
            }
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}
