package com.britenix.reignofnether.building.buildings.shared;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

/** A bridge: built like any building, but not transferable, holds no territory and takes half siege damage. */
public abstract class AbstractBridge extends Building {

    public AbstractBridge(Level level, BlockPos originPos, Rotation rotation, String ownerName,
                          ArrayList<BuildingBlock> blocks) {
        // Subclasses cannot choose the final constructor flag; it is fixed to false.
        super(level, originPos, rotation, ownerName, blocks, false);
    }
}
