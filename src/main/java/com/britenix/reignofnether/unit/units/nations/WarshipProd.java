/*
 * A queueable production item that builds a Warship in a ProductionBuilding. Its duration and
 * resource costs all come from the shared cost constant. When it completes on the server, a
 * WARSHIP_UNIT is spawned for the building's owner. The static start button queues it by sending a
 * startProduction packet, and the cancel button sends cancelProduction. Both buttons and
 * getItemName use the same itemName string.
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

public class WarshipProd extends ProductionItem {

    public static final String itemName = "Warship";
    /**
     * Supplies the ticks, food, wood, ore and population values read by the constructor and shown
     * in the tooltip.
     */
    public static final ResourceCost cost = ResourceCost.Unit(345, 960, 690, 60, 6);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("reignofnether",
            "textures/mobheads/warship.png");

    public WarshipProd(ProductionBuilding prodBuilding) {
        super(
                prodBuilding,
                cost.ticks
        );
        // The completion callback checks isClientSide, so only the server spawns the unit, and
        // that check is what makes the cast to ServerLevel valid.
        this.onComplete = (level) -> {
            if (!level.isClientSide())
                prodBuilding.produceUnit((ServerLevel) level, EntityRegistrar.WARSHIP_UNIT.get(), prodBuilding.ownerName, false);
        };
        // The item's cost fields are copied from cost, so any price change belongs in that one
        // constant.
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popCost = cost.population;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    public static Button getStartButton(ProductionBuilding prodBuilding, Keybinding hotkey) {
        // The tooltip lines are the bold name, the resource cost, the population and time, a blank
        // spacer, two description lines and a hint about reaching shore.
        List<FormattedCharSequence> tooltipLines = new ArrayList<>(List.of(
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.warship"), Style.EMPTY.withBold(true)),
                ResourceCosts.getFormattedCost(cost),
                ResourceCosts.getFormattedPopAndTime(cost),
                FormattedCharSequence.forward("", Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.warship.tooltip1"), Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.warship.tooltip2"), Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.ship_shore_hint"), Style.EMPTY)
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

    @Override
    public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
        // The cancel button has no hotkey and no tooltip; first is passed unchanged into the
        // cancel packet.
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
