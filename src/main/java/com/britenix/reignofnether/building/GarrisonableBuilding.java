package com.britenix.reignofnether.building;

import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** A building units can stand on top of: they get its attack range, attackers get a bonus against them. */
public interface GarrisonableBuilding {

    /** Where a unit enters, relative to the building's origin. */
    BlockPos getEntryPosition();

    /** Where a unit is put out, relative to the building's origin. */
    BlockPos getExitPosition();

    boolean isGarrisonPos(BlockPos onPos);

    boolean isFull();

    int getAttackRange();

    int getExternalAttackRangeBonus();

    /** The living units standing on garrison positions of this building. */
    default List<LivingEntity> getOccupants() {
        // The default methods assume the implementor is a Building; any other implementor fails
        // this cast.
        Building b = (Building) this;
        // The box covers the footprint up to three blocks above the top, with +1 so the max blocks
        // themselves are inside.
        AABB box = new AABB(b.minCorner.getX(), b.minCorner.getY(), b.minCorner.getZ(),
                b.maxCorner.getX() + 1, b.maxCorner.getY() + 3, b.maxCorner.getZ() + 1);
        return b.getLevel().getEntitiesOfClass(LivingEntity.class, box,
                e -> e instanceof Unit && e.isAlive() && isGarrisonPos(e.getOnPos()));
    }

    static int getNumOccupants(GarrisonableBuilding building) {
        return building.getOccupants().size();
    }

    /** The building the unit stands garrisoned in, or null. */
    static @Nullable Building getGarrison(Unit unit) {
        LivingEntity entity = (LivingEntity) unit;
        // Each side searches its own building list.
        List<Building> buildings = entity.level().isClientSide()
                ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings();
        BlockPos onPos = entity.getOnPos();
        // The first building claiming the position wins.
        for (Building b : buildings)
            if (b instanceof GarrisonableBuilding garr && garr.isGarrisonPos(onPos))
                return b;
        return null;
    }
}
