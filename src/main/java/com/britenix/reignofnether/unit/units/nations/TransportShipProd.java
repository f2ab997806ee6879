/*
 * Defines how a production building queues, costs and creates a transport ship, and the HUD
 * buttons for it. The constructor copies the static cost into the inherited cost fields and sets a
 * completion callback that spawns the unit for the building's owner. The start and cancel buttons
 * send packets that name the building by its origin position and the item by itemName. That name
 * is also what getItemName returns, so the same string identifies the item in every one of these
 * places.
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

public class TransportShipProd extends ProductionItem {

    public static final String itemName = "Transport Ship";
    public static final ResourceCost cost = ResourceCost.Unit(
            75, 225, 0, 35,2);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/transport_ship.png");

    public TransportShipProd(ProductionBuilding building) {
        // The production time comes from the same cost object as the resource and population
        // costs, so changing the cost also changes how long production takes.
        super(building, cost.ticks);
        this.onComplete = l -> {
            // Completion may be handled on either side, but the unit is only spawned on the
            // server. The ServerLevel cast depends on this check.
            if (!l.isClientSide())
                building.produceUnit((ServerLevel) l, EntityRegistrar.TRANSPORT_SHIP_UNIT.get(),
                        building.ownerName, false);
        };
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popCost = cost.population;
    }

    public String getItemName() { return itemName; }

    public static Button getStartButton(ProductionBuilding prodBuilding, Keybinding hotkey) {
        final String itemName = TransportShipProd.itemName;
        // The tooltip has a bold translated title, the formatted cost, population and time lines,
        // a blank spacer, and two translated description lines.
        List<FormattedCharSequence> tooltipLines = new ArrayList<>(List.of(
            FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.transport_ship"),
                    Style.EMPTY.withBold(true)),
            ResourceCosts.getFormattedCost(cost),
            ResourceCosts.getFormattedPopAndTime(cost),
            FormattedCharSequence.forward("", Style.EMPTY),
            FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.transport_ship.tooltip1"), Style.EMPTY),
            FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.transport_ship.tooltip2"), Style.EMPTY)
        ));
        return new Button(
                itemName,
                14,
                ICON,
                hotkey,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.startProduction(prodBuilding.originPos, itemName),
                null,
                tooltipLines
        );
    }

    /**
     * The first flag is passed through unchanged in the cancel request. This button has no hotkey
     * and no tooltip.
     */
    public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
        final String itemName = TransportShipProd.itemName;
        return new Button(
                itemName,
                14,
                ICON,
                null,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, itemName, first),
                null,
                null
        );
    }
}
