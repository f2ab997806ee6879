/*
 * Defines a production queue item that spawns a Sulfur Cube unit for the building's owner once its
 * build time runs out. It also supplies the HUD buttons that start and cancel that production by
 * sending packets to the server. One shared cost object sets both the item's charges and its
 * tooltip text. The item name string is the key both packets use to identify this item.
 */
package com.britenix.reignofnether.unit.units.villagers;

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

public class SulfurCubeProd extends ProductionItem {

    /**
     * Serves as both the button label and the identifier sent in the start and cancel packets, so
     * renaming it changes what the server is asked to produce.
     */
    public static final String itemName = "Sulfur Cube";
    /**
     * The constructor and the tooltip both read this one cost, so an edit here updates the charged
     * amounts and the displayed costs together.
     */
    public static final ResourceCost cost = ResourceCost.Unit(60, 25, 80, 25, 2);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath(
            "reignofnether", "textures/mobheads/sulfur_cube.png"
    );

    public SulfurCubeProd(ProductionBuilding building) {
        // The production duration comes from cost.ticks.
        super(building, cost.ticks);
        // units are only spawned on the server side
        this.onComplete = (level) -> {
            if (level instanceof ServerLevel serverLevel)
                building.produceUnit(serverLevel, EntityRegistrar.SULFUR_CUBE_UNIT.get(), building.ownerName, false);
        };
        // These fields copy the shared cost so the charged amounts match the tooltip built from
        // the same object.
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost  = cost.ore;
        this.popCost  = cost.population;
    }

    @Override
    public String getItemName() { return itemName; }

    /**
     * This method is static so the start button can be built before any instance exists; clicking
     * it sends the building's origin position with the item name.
     */
    public static Button getStartButton(ProductionBuilding building, Keybinding hotkey) {
        return new Button(
                SulfurCubeProd.itemName,
                14,
                ICON,
                hotkey,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.startProduction(building.originPos, itemName),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("units.villagers.reignofnether.sulfur_cube"), Style.EMPTY.withBold(true)),
                        ResourceCosts.getFormattedCost(cost),
                        ResourceCosts.getFormattedPopAndTime(cost),
                        FormattedCharSequence.forward("", Style.EMPTY),

                        FormattedCharSequence.forward(I18n.get("units.villagers.reignofnether.sulfur_cube.tooltip1"), Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("units.villagers.reignofnether.sulfur_cube.tooltip2"), Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("units.villagers.reignofnether.sulfur_cube.tooltip3"), Style.EMPTY)
                )
        );
    }

    /**
     * The cancel button passes the first flag through to the cancel packet and has neither a
     * hotkey nor a tooltip.
     */
    @Override
    public Button getCancelButton(ProductionBuilding building, boolean first) {
        return new Button(
                SulfurCubeProd.itemName,
                14,
                ICON,
                null,
                () -> false,
                () -> false,
                () -> true,
                () -> BuildingServerboundPacket.cancelProduction(building.originPos, itemName, first),
                null,
                null
        );
    }
}
