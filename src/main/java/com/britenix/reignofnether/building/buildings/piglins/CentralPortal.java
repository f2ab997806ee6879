/*
 * Defines the piglins' capitol and its grunt production item. The constructor loads the central
 * portal layout, rotates it into place at originPos, copies the cost into the inherited fields,
 * sets popSupply, and builds the CapitolUpgrade and the UpgradeCapitol ability. Only on the client
 * does it add the upgrade button and the grunt start button. The buttons send serverbound packets
 * by name; the server's ProductionBuilding makes a GruntProd through reflection, and when the item
 * finishes it spawns a grunt and gives it to the workforce code.
 */
package com.britenix.reignofnether.building.buildings.piglins;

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

/** The piglins' capitol: takes in resources, brings grunts through and rises through the capitol levels. */
public class CentralPortal extends ProductionBuilding implements UpgradableCapitol {

    /**
     * Used as the label; selection in getBuildButton is decided by comparing the class, not this
     * string.
     */
    public static final String buildingName = "Central Portal";
    /**
     * Names both the block layout loaded in getRelativeBlockData and the structure given to
     * CapitolUpgrade.
     */
    public static final String structureName = "central_portal";
    public static final ResourceCost cost = ResourceCost.Building(0, 250, 150, 15);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("minecraft", "textures/block/polished_blackstone_bricks.png");

    /**
     * Its multiplier sets this portal's production speed through
     * ProductionBuilding.getProductionSpeed.
     */
    private final CapitolUpgrade capitolUpgrade;

    public CentralPortal(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // Relative blocks are turned into world positions for this rotation and origin; true makes
        // this a capitol.
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation), true);
        this.name = buildingName;
        this.portraitBlock = Blocks.POLISHED_BLACKSTONE_BRICKS;
        this.icon = ICON;
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        // Once built, the portal supplies as much population as the population figure of its cost,
        // which is also handed to CapitolUpgrade.
        this.popSupply = cost.population;
        this.canAcceptResources = true;
        this.buildTimeModifier = 0.8f;
        this.startingBlockTypes.add(Blocks.BLACKSTONE);
        this.capitolUpgrade = new CapitolUpgrade(this, structureName, cost.population);
        UpgradeCapitol upgrade = new UpgradeCapitol(this);
        this.abilities.add(upgrade);
        // Button lists are filled only on the client; the server holds just the ability.
        if (level.isClientSide()) {
            this.abilityButtons.add(upgrade.getButton(Keybindings.keyW));
            this.productionButtons.add(GruntProd.getStartButton(this, Keybindings.keyQ));
        }
    }

    /** A worker's button: the Town Centre follows the cursor until placed. */
    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // Highlighted while CentralPortal is the class chosen for placement; clicking chooses it.
        return new AbilityButton(buildingName, ICON, hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == CentralPortal.class, () -> false, () -> true,
                () -> BuildingClientEvents.setBuildingToPlace(CentralPortal.class), null,
                List.of(FormattedCharSequence.forward(I18n.get("buildings.piglins.reignofnether.central_portal"),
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
        return Faction.PIGLINS;
    }

    /** A grunt worker from the central portal. */
    public static class GruntProd extends ProductionItem {
        /**
         * Must equal the key "Grunt" in ProductionBuilding's ITEM_CLASSES, which loads this nested
         * class by reflection, so the public constructor taking a ProductionBuilding has to stay.
         */
        public static final String itemName = "Grunt";
        public static final ResourceCost cost = ResourceCosts.GRUNT;
        public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/grunt.png");

        public GruntProd(ProductionBuilding building) {
            super(building, cost.ticks);
            // Does nothing on a client level. On the server it spawns the grunt outside the portal
            // and hands it to the workforce code only if a living entity came back.
            this.onComplete = level -> {
                // the owner's new-worker job (workforce panel) puts it to work
                if (level instanceof ServerLevel serverLevel
                        && building.produceUnit(serverLevel, EntityRegistrar.GRUNT_UNIT.get(), building.ownerName, false) instanceof LivingEntity worker)
                    WorkforceServerEvents.onWorkerProduced(worker, building.ownerName);
            };
            this.foodCost = cost.food;
            this.woodCost = cost.wood;
            this.oreCost = cost.ore;
            // Charged when queued and refunded in full on cancel. popCost also holds population
            // from queueing until the unit exists.
            this.popCost = cost.population;
        }

        @Override
        public String getItemName() {
            return itemName;
        }

        public static Button getStartButton(ProductionBuilding prodBuilding, Keybinding hotkey) {
            // The click only sends originPos and the item name; the server checks resources and
            // population itself.
            return new Button(itemName, Button.itemIconSize, ICON, hotkey, () -> false, () -> false, () -> true,
                    () -> BuildingServerboundPacket.startProduction(prodBuilding.originPos, itemName), null,
                    List.of(FormattedCharSequence.forward(I18n.get("units.piglins.reignofnether.grunt"),
                            Style.EMPTY.withBold(true)), ResourceCosts.getFormattedCost(cost)));
        }

        @Override
        public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
            // Has no hotkey and carries the first flag, so the server removes either the grunt in
            // progress or the last one queued.
            return new Button(itemName, Button.itemIconSize, ICON, null, () -> false, () -> false, () -> true,
                    () -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, itemName, first),
                    null, null);
        }
    }
}
