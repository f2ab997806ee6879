/*
 * Defines the production item that builds a cannon. The constructor copies the tick duration and
 * the food, wood, ore and population costs from the shared cost. It also installs a completion
 * callback that spawns the cannon unit for the building's owner on the server. The start and
 * cancel buttons both send packets keyed by the building's origin position and the item name, so
 * the same name string appears in both packets and in getItemName.
 */
package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;

public class CannonProd extends ProductionItem {
    public static final String itemName = "Cannon";

    /**
     * Shared by this production item, both button tooltips and CannonUnit.getCost. The constructor
     * reads its ticks, food, wood, ore and population fields, so one edit here changes all of them
     * together.
     */
    public static final ResourceCost cost =
        ResourceCost.Unit(
            50, 200,
            175, 40,4
        );

    public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/cannon.png");

    public CannonProd(ProductionBuilding building) {
        // The production time comes from cost.ticks, so changing the cost also changes how long
        // the cannon takes to finish.
        super(building, cost.ticks);
        this.onComplete = (e) -> {
            // The callback receives the level on either side, but only the server spawns the unit.
            // The cast to ServerLevel is reached only when isClientSide is false.
            if (!e.isClientSide())
                building.produceUnit((ServerLevel) e, EntityRegistrar.CANNON_UNIT.get(), building.ownerName, false);
        };

        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popCost = cost.population;
    }

    @Override
    public String getItemName() { return "Cannon"; }

    public static Button getStartButton(ProductionBuilding prodBuilding, Keybinding hotkey) {

        // The tooltip order is a bold translated title, the resource cost line, the
        // population-and-time line, an empty spacer line, and then two translated description
        // lines.
        List<FormattedCharSequence> tooltipLines = new ArrayList<>(List.of(
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.cannon"),
                        Style.EMPTY.withBold(true)),
                ResourceCosts.getFormattedCost(cost),
                ResourceCosts.getFormattedPopAndTime(cost),
                FormattedCharSequence.forward("", Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.cannon.tooltip1"),
                        Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.cannon.tooltip2"),
                        Style.EMPTY)
        ));

        // Clicking sends a start-production request for this building's originPos and itemName.
        // The cancel button below reuses the same name and icon but has no hotkey and no tooltip.
        return new Button(
                CannonProd.itemName,
                14,
                CannonProd.ICON,
                hotkey,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.startProduction(prodBuilding.originPos, CannonProd.itemName),
                null,
                tooltipLines
        );
    }

    @Override
    public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
        // The first flag is forwarded unchanged into the cancel packet together with the building
        // position and item name.
        return new Button(
                CannonProd.itemName,
                14,
                CannonProd.ICON,
                null,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, CannonProd.itemName, first),
                null,
                null
        );
    }

}
