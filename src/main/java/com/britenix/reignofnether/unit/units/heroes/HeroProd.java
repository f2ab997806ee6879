/*
 * Defines the production item that a HeroAltar queues to summon its hero. The build time and the
 * food, wood, ore and population costs all come from HeroUnit.COST. When production finishes on
 * the server, the altar summons the hero. Queuing is refused while the owner already has a hero on
 * the server. The start and cancel HUD buttons take their label, icon and tooltip keys from the
 * altar, so each altar offers its own hero under the shared itemName. Both buttons send packets to
 * the server that carry the altar's origin position and itemName.
 */
package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.building.buildings.nations.HeroAltar;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.resources.ResourceCosts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;

public class HeroProd extends ProductionItem {
    public static final String itemName = "Hero";

    public HeroProd(ProductionBuilding building) {
        super(building, HeroUnit.COST.ticks);
        // Does nothing on the client or for a building that is not a HeroAltar; the ServerLevel
        // cast is reached only after the client-side check.
        onComplete = (level) -> {
            if (level.isClientSide() || !(building instanceof HeroAltar altar))
                return;
            altar.summonHero((ServerLevel) level);
        };
        // All four costs are read from the same HeroUnit.COST that supplies the build ticks, so
        // the button tooltip and the charged amounts match.
        foodCost = HeroUnit.COST.food;
        woodCost = HeroUnit.COST.wood;
        oreCost  = HeroUnit.COST.ore;
        popCost  = HeroUnit.COST.population;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    // one hero per owner, alive or queued
    @Override
    public boolean canQueue(String ownerName) {
        return !HeroUnit.hasHeroServer(ownerName);
    }

    // The hero offered depends on the altar that builds it.
    public static Button getStartButton(HeroAltar altar, Keybinding hotkey) {
        final String key = altar.getHeroNameKey();
        // Tooltip order: bold gold hero name, cost, population and time, a blank spacer, three
        // altar-specific lines (key "k" yields "k.tooltip1" to "k.tooltip3"), a grey regeneration
        // note, and a gold limit note.
        List<FormattedCharSequence> tooltipLines = new ArrayList<>(List.of(
            FormattedCharSequence.forward(I18n.get(key),
                    Style.EMPTY.withBold(true).withColor(ChatFormatting.GOLD)),
            ResourceCosts.getFormattedCost(HeroUnit.COST),
            ResourceCosts.getFormattedPopAndTime(HeroUnit.COST),
            FormattedCharSequence.forward("", Style.EMPTY),
            FormattedCharSequence.forward(I18n.get(key + ".tooltip1"), Style.EMPTY),
            FormattedCharSequence.forward(I18n.get(key + ".tooltip2"), Style.EMPTY),
            FormattedCharSequence.forward(I18n.get(key + ".tooltip3"), Style.EMPTY),
            FormattedCharSequence.forward(I18n.get("units.reignofnether.hero.tooltip_regen"),
                 Style.EMPTY.withColor(0xa0a0a0)),
            FormattedCharSequence.forward(I18n.get("units.reignofnether.hero.tooltip_limit"),
                 Style.EMPTY.withColor(ChatFormatting.GOLD))
        ));
        // Clicking sends startProduction with the altar's origin and itemName, the same name that
        // getItemName returns. The third condition depends only on the client-side hero check.
        return new Button(
                I18n.get(key),
                14,
                altar.getHeroIcon(),
                hotkey,
                () -> false,
                () -> false,
                () -> !HeroUnit.hasHeroClient(),
                () -> BuildingServerboundPacket.startProduction(altar.originPos, itemName),
                null,
                tooltipLines
        );
    }

    @Override
    public Button getCancelButton(ProductionBuilding prodBuilding, boolean first) {
        // The cast assumes this item only lives in HeroAltar queues; any other ProductionBuilding
        // would throw ClassCastException.
        final HeroAltar altar = (HeroAltar) prodBuilding;
        // Has no hotkey and no tooltip. The first flag is passed unchanged to cancelProduction
        // along with the altar origin and itemName.
        return new Button(
            I18n.get(altar.getHeroNameKey()),
            14,
            altar.getHeroIcon(),
            (Keybinding) null,
            () -> false,
            () -> false,
            () -> true,
            () -> BuildingServerboundPacket.cancelProduction(prodBuilding.originPos, itemName, first),
            null,
            null
        );
    }
}
