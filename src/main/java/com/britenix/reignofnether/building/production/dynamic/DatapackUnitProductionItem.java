/*
 * Turns a unit id into a production item. The cost goes to the parent ProductionItem. The
 * constructor installs an onComplete callback that looks the id up in UnitRegistry and has the
 * producing ProductionPlacement spawn that unit for its owner. getStartButton builds the HUD
 * button whose click sends a startProduction packet naming this item. The id is resolved only when
 * production finishes, so the unit type just has to be in UnitRegistry by then.
 */
package com.britenix.reignofnether.building.production.dynamic;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.buildings.placements.ProductionPlacement;
import com.britenix.reignofnether.building.production.ProductionItem;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.unit.UnitRegistry;
import com.britenix.reignofnether.unit.UnitType;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;

/**
 * A {@link ProductionItem} that, on completion, spawns the unit looked up by id in
 * {@link UnitRegistry} from the producing {@link ProductionPlacement}.
 */
public class DatapackUnitProductionItem extends ProductionItem {

    /**
     * Looked up in UnitRegistry each time production completes, and its path doubles as the
     * fallback button label.
     */
    private final Identifier unitId;
    private final String displayName;
    private final Identifier icon;

    public DatapackUnitProductionItem(Identifier unitId, String displayName, ResourceCost cost, Identifier icon) {
        super(cost);
        this.unitId = unitId;
        this.displayName = displayName;
        this.icon = icon;

        // Spawn via a registry lookup, using the placement's own produceUnit.
        this.onComplete = (lvl, placement) -> {
            // Spawning happens only when the level is a ServerLevel and the placement is a
            // ProductionPlacement; any other pair ends the callback with nothing spawned.
            if (!(lvl instanceof ServerLevel server) || !(placement instanceof ProductionPlacement prod)) return;
            UnitType<?> ut = UnitRegistry.getUnitType(unitId);
            // An id unknown to UnitRegistry ends production with no unit and no log entry.
            if (ut == null) return;
            EntityType<?> raw = ut.getEntityType();
            // Any Throwable from spawning is logged with the unit id and swallowed, so the
            // callback itself does not throw.
            try {
                // The unit is produced for the placement's recorded owner.
                prod.produceUnit(server, (EntityType<? extends Unit>) raw, prod.ownerName, false);
            } catch (Throwable t) {
                ReignOfNether.LOGGER.error("Failed to spawn unit {} from production: {}", unitId, t.toString());
            }
        };
    }

    @Override
    public Button getStartButton(ProductionPlacement prodBuilding, Keybinding keybinding) {
        // A null or blank display name falls back to the id's path, so mymod:iron_golem is
        // labelled iron_golem.
        String name = displayName != null && !displayName.isBlank() ? displayName : unitId.getPath();
        // Clicking sends a startProduction packet with the building's origin position and this
        // item. The tooltip shows the bold name, the owner's formatted cost and the time in whole
        // seconds; ticks / 20 is integer division, so 610 ticks shows 30.
        return new Button(
            name,
            Button.itemIconSize,
            icon,
            keybinding,
            () -> false,
            () -> false,
            () -> true,
            () -> BuildingServerboundPacket.startProduction(prodBuilding.originPos, this),
            null,
            List.of(
                FormattedCharSequence.forward(name, Style.EMPTY.withBold(true)),
                ResourceCosts.getFormattedCost(getCost(true, prodBuilding.ownerName)),
                FormattedCharSequence.forward(
                    I18n.get("hud.reignofnether.production_time", getCost(true, prodBuilding.ownerName).ticks / 20),
                    Style.EMPTY
                )
            )
        );
    }
}
