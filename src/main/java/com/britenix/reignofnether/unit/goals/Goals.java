package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Steps the unit goals share. */
final class Goals {
    private Goals() {
    }

    /**
     * Mobs that are not units move at the plain factor of 1.0.
     */
    static double speed(Mob mob) {
        return mob instanceof Unit unit ? Unit.getSpeedModifier(unit) : 1.0;
    }

    /** Paths to the middle of the block. */
    static void walkTo(Mob mob, BlockPos pos) {
        // The +0.5 on X and Z aims at the block's centre; Y stays at the block's floor.
        mob.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed(mob));
    }

    static void lookAt(Mob mob, BlockPos pos) {
        // Aims at the block's centre on all three axes.
        mob.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /** Within range of the building's footprint, measured across the ground. */
    static boolean nearBuilding(Mob mob, Building building, double range) {
        Vec3 p = mob.position();
        BlockPos min = building.minCorner;
        BlockPos max = building.maxCorner;
        // This is the gap from the mob to the footprint on X, and it is 0 when the mob is inside.
        // The max+1 reaches the far edge of the last block. With min 10, max 14 and the mob at
        // 16.5, the gap is 16.5 - 15 = 1.5.
        double dx = Math.max(0, Math.max(min.getX() - p.x, p.x - (max.getX() + 1)));
        double dz = Math.max(0, Math.max(min.getZ() - p.z, p.z - (max.getZ() + 1)));
        // The squares are compared, so no root is taken. Height is ignored.
        return dx * dx + dz * dz <= range * range;
    }

    /** The building at the block, or null when there is none or the mob's owner may not harm it. */
    static @Nullable Building harmableBuilding(Mob mob, @Nullable BlockPos bp) {
        // A null position gives null without a lookup.
        Building building = bp == null ? null : BuildingUtils.findBuilding(mob.level().isClientSide(), bp);
        if (building != null && mob instanceof Unit unit
                && !NationUtil.canHarmBuilding(mob.level(), unit.getOwnerName(), building.ownerName))
            return null;
        return building;
    }
}
