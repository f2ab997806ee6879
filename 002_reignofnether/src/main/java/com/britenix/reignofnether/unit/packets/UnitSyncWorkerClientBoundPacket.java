package com.britenix.reignofnether.unit.packets;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

// server -> client: what a worker is doing (building site, resource, returning) after the server reassigned it
public class UnitSyncWorkerClientBoundPacket {
    private final int unitId;
    private final @Nullable BlockPos buildingPos;
    private final ResourceName gatherResource;
    private final boolean returning;

    public static void sendSyncWorkerPacket(LivingEntity entity) {
        if (!(entity instanceof WorkerUnit worker) || entity.level().isClientSide())
            return;
        BlockPos buildingPos = worker.getBuildRepairGoal() != null && worker.getBuildRepairGoal().getBuildingTarget() != null
                ? worker.getBuildRepairGoal().getBuildingTarget().originPos : null;
        ResourceName res = worker.getGatherResourceGoal() != null
                ? worker.getGatherResourceGoal().getTargetResourceName() : ResourceName.NONE;
        Unit unit = (Unit) entity;
        boolean returning = unit.getReturnResourcesGoal() != null && unit.getReturnResourcesGoal().getBuildingTarget() != null;
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new UnitSyncWorkerClientBoundPacket(entity.getId(), buildingPos, res, returning));
    }

    public UnitSyncWorkerClientBoundPacket(int unitId, @Nullable BlockPos buildingPos, ResourceName gatherResource, boolean returning) {
        this.unitId = unitId;
        this.buildingPos = buildingPos;
        this.gatherResource = gatherResource;
        this.returning = returning;
    }

    public UnitSyncWorkerClientBoundPacket(FriendlyByteBuf buffer) {
        this.unitId = buffer.readInt();
        this.buildingPos = buffer.readBoolean() ? buffer.readBlockPos() : null;
        this.gatherResource = buffer.readEnum(ResourceName.class);
        this.returning = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(unitId);
        buffer.writeBoolean(buildingPos != null);
        if (buildingPos != null)
            buffer.writeBlockPos(buildingPos);
        buffer.writeEnum(gatherResource);
        buffer.writeBoolean(returning);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                UnitClientEvents.setWorkerState(unitId,
                        new UnitClientEvents.WorkerState(buildingPos, gatherResource, returning))));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
