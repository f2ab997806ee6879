/*
 * Defines the monsters' capitol and its one production item. The constructor loads the structure
 * layout, places it rotated at originPos, copies the building cost into the inherited cost and
 * popSupply fields, and creates the CapitolUpgrade and UpgradeCapitol ability. On the client alone
 * it also adds the upgrade and zombie villager buttons. Those buttons only send serverbound
 * packets; on the server ProductionBuilding rebuilds ZombieVillagerProd from its name, and when
 * the item finishes it spawns the unit and passes it to the workforce code.
 */
package com.britenix.reignofnether.building.buildings.monsters;

import com.britenix.reignofnether.ability.abilities.UpgradeCapitol;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.CapitolUpgrade;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.util.Faction;
import com.britenix.reignofnether.workforce.WorkforceServerEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/** The monsters' capitol: takes in resources, raises zombie villagers and rises through the capitol levels. */
public class Mausoleum extends ProductionBuilding implements UpgradableCapitol {

    /**
     * Also the button label; getBuildButton compares classes, not this name, to tell whether it is
     * selected.
     */
    public static final String buildingName = "Mausoleum";
    /**
     * Key for both the block layout in getRelativeBlockData and the CapitolUpgrade.
     */
    public static final String structureName = "mausoleum";
    public static final ResourceCost cost = ResourceCost.Building(0, 250, 150, 15);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("minecraft", "textures/block/deepslate_tiles.png");

    /**
     * Read by getProductionSpeed in ProductionBuilding for this building's speed multiplier.
     */
    private final CapitolUpgrade capitolUpgrade;

    public Mausoleum(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // The final true marks this building as a capitol.
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation), true);
        this.name = buildingName;
        this.portraitBlock = Blocks.DEEPSLATE_TILES;
        this.icon = ICON;
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        // The population figure of the cost becomes the supply this building adds once built, and
        // the same figure is passed to CapitolUpgrade.
        this.popSupply = cost.population;
        this.canAcceptResources = true;
        this.buildTimeModifier = 0.8f;
        this.startingBlockTypes.add(Blocks.COBBLED_DEEPSLATE);
        this.capitolUpgrade = new CapitolUpgrade(this, structureName, cost.population);
        UpgradeCapitol upgrade = new UpgradeCapitol(this);
        this.abilities.add(upgrade);
        // Buttons exist only on the client; the server keeps just the ability.
        if (level.isClientSide()) {
            this.abilityButtons.add(upgrade.getButton(Keybindings.keyW));
            this.productionButtons.add(ZombieVillagerProd.getStartButton(this, Keybindings.keyQ));
        }
    }

    /** A worker's button: the Town Centre follows the cursor until placed. */
    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // The button shows as selected while a Mausoleum is the building being placed, and
        // clicking it makes Mausoleum the class to place.
        return new AbilityButton(buildingName, ICON, hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == Mausoleum.class, () -> false, () -> true,
                () -> BuildingClientEvents.setBuildingToPlace(Mausoleum.class), null,
                List.of(FormattedCharSequence.forward(I18n.get("buildings.monsters.reignofnether.mausoleum"),
                        Style.EMPTY.withBold(true)), ResourceCosts.getFormattedCost(cost)),
                null);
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
        return Faction.MONSTERS;
    }

    /** A zombie villager worker from the mausoleum. */
    public static class ZombieVillagerProd extends ProductionItem {
        /**
         * Must match the key "Zombie Villager" in ProductionBuilding's ITEM_CLASSES, which finds
         * this nested class by reflection through its public constructor taking a
         * ProductionBuilding.
         */
        public static final String itemName = "Zombie Villager";
        public static final ResourceCost cost = ResourceCosts.ZOMBIE_VILLAGER;
        public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/zombie_villager.png");

        public ZombieVillagerProd(ProductionBuilding building) {
            super(building, cost.ticks);
            // On a client level nothing happens. On the server the unit spawns outside the
            // building and goes to the workforce code only if produceUnit returned a living
            // entity.
            this.onComplete = level -> {
                // the owner's new-worker job (workforce panel) puts it to work
                if (level instanceof ServerLevel serverLevel
                        && building.produceUnit(serverLevel, EntityRegistrar.ZOMBIE_VILLAGER_UNIT.get(), building.ownerName, false) instanceof LivingEntity worker)
                    WorkforceServerEvents.onWorkerProduced(worker, building.ownerName);
            };
            this.foodCost = cost.food;
            this.woodCost = cost.wood;
            this.oreCost = cost.ore;
            // These costs are charged at queueing and refunded in full on cancel; popCost also
            // reserves population while queued.
            this.popCost = cost.population;
        }

        @Override
        public String getItemName() {
            return itemName;
        }

        public static Button getStartButton(ProductionBuilding prodBuilding, Keybinding hotkey) {
            // Clicking only sends the building's originPos and this name to the server, which does
            // all checks and charging there.
            return new Button(itemName, Button.itemIconSize, ICON, hotkey, () -> false, () -> false, () -> true,
                    () -> BuildingServerboundPacket.startProduction(prodBuilding.originPos, itemName), null,
                    List.of(FormattedCharSequence.forward(I18n.get("units.monsters.reignofnether.zombie_villager"),
                            Style.EMPTY.withBold(true)), ResourceCosts.getFormattedCost(cost)));
        }

        @Override
        public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
            // No hotkey is given. The first flag is passed through so the server removes either
            // the item in progress or the last queued one.
            return new Button(itemName, Button.itemIconSize, ICON, null, () -> false, () -> false, () -> true,
                    () -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, itemName, first),
                    null, null);
        }
    }
}
