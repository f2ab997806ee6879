/*
 * Defines the villager faction's house building and the worker button that starts placing it. The
 * constructor builds the house from the block layout of the "villager_house" structure, rotated
 * and moved to the origin, and copies its costs and population supply from the shared cost. The
 * button arms placement of this class through BuildingClientEvents. The button stays highlighted
 * while that class is the one being placed.
 */
package com.britenix.reignofnether.building.buildings.villagers;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/** A villager house: room for more population. */
public class VillagerHouse extends Building {

    public static final String buildingName = "Villager House";
    public static final String structureName = "villager_house";
    /**
     * Passed in food, wood, ore, population order, the same order BuildingDataLoader uses for a
     * "cost" object: 0 food, 100 wood, 0 ore and 10 population.
     */
    public static final ResourceCost cost = ResourceCost.Building(0, 100, 0, 10);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("minecraft", "textures/block/oak_log.png");

    public VillagerHouse(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // getRelativeBlockData is static because no instance method may run before super returns.
        // The relative layout is turned into world positions here from originPos and rotation.
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation), false);
        this.name = buildingName;
        this.portraitBlock = Blocks.OAK_LOG;
        this.icon = ICON;
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        // The population field of the cost is what the house supplies, so popSupply becomes 10.
        this.popSupply = cost.population;
        this.startingBlockTypes.add(Blocks.COBBLESTONE);
    }

    /** A worker's button: the house follows the cursor until placed. */
    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // The first supplier lights the button only while VillagerHouse is the class armed for
        // placement. The click action arms it. The tooltip is the translated name in bold,
        // followed by the formatted cost.
        return new AbilityButton(buildingName, ICON, hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == VillagerHouse.class, () -> false, () -> true,
                () -> BuildingClientEvents.setBuildingToPlace(VillagerHouse.class), null,
                List.of(FormattedCharSequence.forward(I18n.get("buildings.villagers.reignofnether.villager_house"),
                        Style.EMPTY.withBold(true)), ResourceCosts.getFormattedCost(cost)),
                null);
    }

    /**
     * Each call reads the structure's blocks again through the given level accessor.
     */
    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public Faction getFaction() {
        return Faction.VILLAGERS;
    }
}
