package com.britenix.reignofnether.building.buildings.villagers;

import com.britenix.reignofnether.ability.abilities.UpgradeCapitol;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.CapitolUpgrade;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.util.Faction;
import com.britenix.reignofnether.workforce.WorkforceServerEvents;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/** The villagers' capitol: takes in resources, trains villagers and rises through the capitol levels. */
public class TownCentre extends ProductionBuilding implements UpgradableCapitol {

    public static final String buildingName = "Town Centre";
    public static final String structureName = "town_centre";
    public static final ResourceCost cost = ResourceCost.Building(0, 250, 150, 15);

    private final CapitolUpgrade capitolUpgrade;

    public TownCentre(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation), true);
        this.name = buildingName;
        this.portraitBlock = Blocks.STONE_BRICKS;
        this.icon = Identifier.fromNamespaceAndPath("minecraft", "textures/block/stone_bricks.png");
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popSupply = cost.population;
        this.canAcceptResources = true;
        this.buildTimeModifier = 0.8f;
        this.startingBlockTypes.add(Blocks.COBBLESTONE);
        this.capitolUpgrade = new CapitolUpgrade(this, structureName, cost.population);
        UpgradeCapitol upgrade = new UpgradeCapitol(this);
        this.abilities.add(upgrade);
        if (level.isClientSide())
            this.abilityButtons.add(upgrade.getButton(Keybindings.keyW));
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public CapitolUpgrade getCapitolUpgrade() {
        return capitolUpgrade;
    }

    @Override
    public Faction getFaction() {
        return Faction.VILLAGERS;
    }

    /** A villager worker from the town centre. */
    public static class VillagerProd extends ProductionItem {
        public static final String itemName = "Villager";
        public static final ResourceCost cost = ResourceCost.Unit(50, 0, 0, 12, 1);
        public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/villager.png");

        public VillagerProd(ProductionBuilding building) {
            super(building, cost.ticks);
            this.onComplete = level -> {
                // the owner's new-worker job (workforce panel) puts it to work
                if (level instanceof ServerLevel serverLevel
                        && building.produceUnit(serverLevel, EntityRegistrar.VILLAGER_UNIT.get(), building.ownerName, false) instanceof LivingEntity worker)
                    WorkforceServerEvents.onWorkerProduced(worker, building.ownerName);
            };
            this.foodCost = cost.food;
            this.woodCost = cost.wood;
            this.oreCost = cost.ore;
            this.popCost = cost.population;
        }

        @Override
        public String getItemName() {
            return itemName;
        }

        @Override
        public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
            return new Button(itemName, Button.itemIconSize, ICON, null, () -> false, () -> false, () -> true,
                    () -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, itemName, first),
                    null, null);
        }
    }
}
