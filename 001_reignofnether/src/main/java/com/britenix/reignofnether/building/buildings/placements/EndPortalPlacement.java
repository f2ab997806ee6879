package com.britenix.reignofnether.building.buildings.placements;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/**
 * When built, the server sets the same block state at nine positions around centrePos.
 */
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
        super.onBuilt();
        // Only the server side places these blocks.
        if (!this.level.m_5776_()) {
            // The first five positions are one offset from centrePos, then four single steps from
            // that spot.
            this.level.m_46597_(this.centrePos.m_7494_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122012_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122019_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122029_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122024_(), Blocks.f_50257_.m_49966_());

            // Each of these chains two of the single steps above, giving the remaining four of the
            // nine positions.
            this.level.m_46597_(this.centrePos.m_7494_().m_122012_().m_122029_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122012_().m_122024_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122019_().m_122029_(), Blocks.f_50257_.m_49966_());
            this.level.m_46597_(this.centrePos.m_7494_().m_122019_().m_122024_(), Blocks.f_50257_.m_49966_());
        }
    }
}
