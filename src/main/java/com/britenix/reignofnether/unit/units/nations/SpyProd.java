/*
 * Defines the production item for the spy unit: queuing it at a production building charges the
 * food, wood, ore and population fields of one fixed cost and runs for that cost's ticks. When it
 * completes, the server spawns a spy owned by the building's owner. A static start button and an
 * instance cancel button send the matching production packets, keyed by the item name.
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

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

public class SpyProd extends ProductionItem {

    /**
     * Sent as the item key in both start and cancel packets and returned by getItemName, so these
     * stay in step.
     */
    public static final String itemName = "Spy";
    /**
     * Read by both the constructor and the tooltip formatters, so the shown cost and the charged
     * cost agree.
     */
    public static final ResourceCost cost = ResourceCost.Unit(200, 100, 250, 60, 3);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/spy.png");

    public SpyProd(ProductionBuilding building) {
        super(building, cost.ticks);
        // The callback may be handed any Level; the instanceof check limits spawning to the server
        // side, so a client-side call does nothing.
        this.onComplete = (Level level) -> {
            if (level instanceof ServerLevel serverLevel) {
                building.produceUnit(serverLevel, EntityRegistrar.SPY_UNIT.get(),
                        building.ownerName, true);
            }
        };
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popCost = cost.population;
    }

    @Override
    public String getItemName() { return itemName; }
    /**
     * Static, so a building can show it before any item exists. Clicking sends a start request for
     * this building's origin. The tooltip lists the localised name in bold, then the cost, then
     * population and time, a blank spacer, and three localised description lines.
     */
    public static Button getStartButton(ProductionBuilding building, Keybinding hotkey) {
        return new Button(
                itemName,
                14,
                ICON,
                hotkey,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.startProduction(building.originPos, itemName),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.spy"), Style.EMPTY.withBold(true)),
                        ResourceCosts.getFormattedCost(cost),
                        ResourceCosts.getFormattedPopAndTime(cost),
                        FormattedCharSequence.forward("", Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.spy.tooltip1"), Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.spy.tooltip2"), Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.spy.tooltip3"), Style.EMPTY)
                ));
    }

    @Override
    public Button getCancelButton(ProductionBuilding building, boolean isFirstItem) {
        // isFirstItem is passed unchanged into the cancel packet, and this button has no hotkey
        // and no tooltip.
        return new Button(
            itemName,
            14,
            ICON,
            null,
            () -> false,
            () -> false,
            () -> true,
            () -> BuildingServerboundPacket.cancelProduction(building.originPos, itemName, isFirstItem),
            null, null
        );
    }
}
