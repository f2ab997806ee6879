package com.britenix.reignofnether.building.buildings.placements;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

public class EndPortalPlacement extends ProductionPlacement {

    public EndPortalPlacement(
            Building building,
            Level level,
            BlockPos originPos,
            Rotation rotation,
            String ownerName,
            ArrayList<BuildingBlock> blocks,
            boolean isCapitol) {
        super(building, level, originPos, rotation, ownerName, blocks, isCapitol);
    }

    @Override
    public void onBuilt() {
        // The base completion logic runs first, on both client and server, before the portal
        // blocks are placed.
        super.onBuilt();
        // Block changes are made only on the server; setBlockAndUpdate then sends them to clients.
        if (!this.level.isClientSide()) {
            // These five calls cover the centre and its four side neighbours, all one block above
            // centrePos. Whatever blocks stood there are overwritten.
            this.level.setBlockAndUpdate(this.centrePos.above(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().north(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().south(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().east(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().west(), Blocks.END_PORTAL.defaultBlockState());

            // The four diagonal corners complete a 3×3 square of end portal blocks, one block
            // above the centre: nine blocks in total.
            this.level.setBlockAndUpdate(this.centrePos.above().north().east(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().north().west(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().south().east(), Blocks.END_PORTAL.defaultBlockState());
            this.level.setBlockAndUpdate(this.centrePos.above().south().west(), Blocks.END_PORTAL.defaultBlockState());
        }
    }
}
