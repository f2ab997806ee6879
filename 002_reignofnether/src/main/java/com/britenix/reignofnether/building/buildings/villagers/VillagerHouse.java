package com.britenix.reignofnether.building.buildings.villagers;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/** A villager house: room for more population. */
public class VillagerHouse extends Building {

    public static final String buildingName = "Villager House";
    public static final String structureName = "villager_house";
    public static final ResourceCost cost = ResourceCost.Building(0, 100, 0, 10);

    public VillagerHouse(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation), false);
        this.name = buildingName;
        this.portraitBlock = Blocks.OAK_LOG;
        this.icon = Identifier.fromNamespaceAndPath("minecraft", "textures/block/oak_log.png");
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popSupply = cost.population;
        this.startingBlockTypes.add(Blocks.COBBLESTONE);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public Faction getFaction() {
        return Faction.VILLAGERS;
    }
}
