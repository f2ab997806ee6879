/*
 * Production placement whose darkness aura and nether conversion settings come from its building,
 * when that building is a CustomProductionBuilding. Each range getter asks getCustom() and falls
 * back to 0 for any other building type. When construction completes on the server, onBuilt
 * creates one NetherZone from those settings and hands it to setNetherZone. setNetherZone keeps
 * only the first zone it is given, and on the server also adds it to the shared server zone list
 * and saves that list.
 */
package com.britenix.reignofnether.building.buildings.placements;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.NetherConvertingBuilding;
import com.britenix.reignofnether.building.NetherZone;
import com.britenix.reignofnether.building.NightSource;
import com.britenix.reignofnether.building.custombuilding.CustomProductionBuilding;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public class CustomProductionPlacement extends ProductionPlacement implements NightSource, NetherConvertingBuilding {

    /**
     * Stays null until setNetherZone is given a non-null zone; after that it is never replaced.
     */
    private NetherZone netherZone;

    public CustomProductionPlacement(
            Building building,
            Level level,
            BlockPos originPos,
            Rotation rotation,
            String ownerName,
            ArrayList<BuildingBlock> blocks,
            boolean isCapitol)
    {
        super(building, level, originPos, rotation, ownerName, blocks, isCapitol);
    }

    private CustomProductionBuilding getCustom() {
        // Returning null for other building types lets every getter below treat the placement as
        // having no aura and no conversion.
        return getBuilding() instanceof CustomProductionBuilding cpb ? cpb : null;
    }

    @Override
    public int getNightRange() {
        CustomProductionBuilding cpb = getCustom();
        // No aura before the building is finished on the server, so a site still under
        // construction casts no darkness.
        if (cpb == null || !this.isBuiltServerside) return 0;
        // The radius is rounded and clamped at zero: 7.6 becomes 8, 7.4 becomes 7, and -3.0
        // becomes 0.
        return cpb.isDarknessAuraEnabled()
                ? (int) Math.max(0L, Math.round(cpb.getDarknessAuraRadius()))
                : 0;
    }

    @Override
    public double getMaxRange() {
        CustomProductionBuilding cpb = getCustom();
        return (cpb != null && cpb.isNetherConvertEnabled()) ? cpb.getNetherMaxRange() : 0;
    }

    @Override
    public double getStartingRange() {
        CustomProductionBuilding cpb = getCustom();
        return (cpb != null && cpb.isNetherConvertEnabled()) ? cpb.getNetherStartRange() : 0;
    }

    @Override
    public NetherZone getZone() {
        return this.netherZone;
    }

    @Override
    public void setNetherZone(NetherZone nz) {
        // Because of this early return, calling onBuilt again cannot add a second copy of the zone
        // to the shared list. A null argument leaves the field null, so a later call can still set
        // a zone.
        if (this.netherZone != null) return;
        this.netherZone = nz;
        // Only the server records the zone in the shared list and saves it; on the client the zone
        // is just stored in the field.
        if (!this.level.isClientSide() && nz != null) {
            BuildingServerEvents.netherZones.add(nz);
            BuildingServerEvents.saveNetherZones((ServerLevel) this.level);
        }
    }

    @Override
    public void onBuilt() {
        super.onBuilt();
        if (this.level.isClientSide()) return;

        CustomProductionBuilding cpb = getCustom();
        if (cpb == null) return;

        // A maximum range of 0 or less means conversion could never reach any block, so no zone is
        // created or saved.
        if (cpb.isNetherConvertEnabled() && getMaxRange() > 0) {
            // anchor the zone at the building centre
            BlockPos zoneOrigin = this.centrePos.offset(0, -2, 0); // lower the zone by 2 blocks
            NetherZone nz = new NetherZone(
                    zoneOrigin,
                    cpb.getNetherMaxRange(),
                    cpb.getNetherStartRange(),
                    cpb.getNetherMappings(),
                    cpb.getNetherPlantMappings()
            );
            setNetherZone(nz);
        }
    }
}
