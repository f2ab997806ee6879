/*
 * Defines the production queue item for the Flagship unit. A single cost record supplies both the
 * production time and the food, wood, ore and population charges. When the item finishes, the
 * building spawns the unit for its owner, but only on the server. Static and instance helpers
 * build the HUD buttons that send start and cancel packets keyed by the building's origin and the
 * item name.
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

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;

public class FlagshipProd extends ProductionItem {
	public static final String itemName = "Flagship";
	public static final ResourceCost cost = ResourceCost.Unit(
			690, 1925, 1650, 110, 10
	);
	public static final Identifier ICON =
			Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/flagship.png");

	public FlagshipProd(ProductionBuilding building) {
		// The production time passed to the superclass and the four resource fields below all read
		// from the same cost, so editing that cost updates the whole item.
		super(building, cost.ticks);
		this.onComplete = (l) -> {
			// The completion callback gets the level it runs in. The unit is produced only on the
			// server side, which is also the only side where the ServerLevel cast holds.
			if (!l.isClientSide())
				building.produceUnit(
						(ServerLevel) l,
						EntityRegistrar.FLAGSHIP_UNIT.get(),
						building.ownerName, false
				);
		};
		this.foodCost   = cost.food;
		this.woodCost   = cost.wood;
		this.oreCost    = cost.ore;
		this.popCost    = cost.population;
	}
	@Override
	public String getItemName() {
		return itemName;
	}

	public static Button getStartButton(ProductionBuilding prodBuilding, Keybinding hotkey) {
		// Tooltip order is name, cost, population and time, an empty spacer line, then the
		// localized description lines. The tooltip2 key is formatted with two arguments, both 20.
		List<FormattedCharSequence> tooltipLines = new ArrayList<>(List.of(
				FormattedCharSequence.forward(I18n.get("units.nations.reignofnether.flagship"),
						Style.EMPTY.withBold(true)),
				ResourceCosts.getFormattedCost(cost),
				ResourceCosts.getFormattedPopAndTime(cost),
				FormattedCharSequence.forward("", Style.EMPTY),
				FormattedCharSequence.forward(
						I18n.get("units.nations.reignofnether.flagship.tooltip1"), Style.EMPTY),
				FormattedCharSequence.forward(
						I18n.get("units.nations.reignofnether.flagship.tooltip2",
								20,
								20), Style.EMPTY),
				FormattedCharSequence.forward(
						I18n.get("units.nations.reignofnether.flagship.tooltip3"), Style.EMPTY),
				FormattedCharSequence.forward(
						I18n.get("units.nations.reignofnether.ship_shore_hint"), Style.EMPTY),
				FormattedCharSequence.forward(
						I18n.get("units.nations.reignofnether.flagship.tooltip4"),
						Style.EMPTY.withColor(ChatFormatting.GOLD))
		));

		// Of the three boolean suppliers, the first two are always false and the third depends on
		// whether a flagship already exists on the client.
		return new Button(
				itemName,
				14,
				ICON,
				hotkey,
				() -> false,
				() -> false,
				() -> !FlagshipUnit.hasFlagshipClient(), // only 1 at a time
				() -> BuildingServerboundPacket.startProduction(prodBuilding.originPos, itemName),
				null,
				tooltipLines
		);
	}

	@Override
	public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
		// The cancel button has no hotkey. It forwards `first` unchanged into the cancel packet.
		return new Button(
				itemName,
				14,
				ICON,
				(Keybinding) null,
				() -> false,
				() -> false,
				() -> true,
				() -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, itemName, first),
				null, null
		);
	}
}
