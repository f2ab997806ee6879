package com.britenix.reignofnether.unit.packets;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;

// server -> client: the resources a unit carries (its items live on the server only)
public class UnitSyncClientboundPacket {
    private final int unitId;
    private final int food;
    private final int wood;
    private final int ore;

    public static void sendSyncResourcesPacket(LivingEntity entity) {
        if (!(entity instanceof Unit unit) || entity.level().isClientSide())
            return;
        Resources res = Resources.getTotalResourcesFromItems(unit.getItems());
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new UnitSyncClientboundPacket(entity.getId(), res.food, res.wood, res.ore));
    }

    public UnitSyncClientboundPacket(int unitId, int food, int wood, int ore) {
        this.unitId = unitId;
        this.food = food;
        this.wood = wood;
        this.ore = ore;
    }

    public UnitSyncClientboundPacket(FriendlyByteBuf buffer) {
        this.unitId = buffer.readInt();
        this.food = buffer.readInt();
        this.wood = buffer.readInt();
        this.ore = buffer.readInt();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(unitId);
        buffer.writeInt(food);
        buffer.writeInt(wood);
        buffer.writeInt(ore);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                UnitClientEvents.setCarriedResources(unitId, new Resources("", food, wood, ore))));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
