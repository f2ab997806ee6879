package com.britenix.reignofnether.hud.buttons;

import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.nation.gui.NationGuiUtil;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.util.Faction;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** The HUD of a player not in the match yet: one start button per faction; the next left click on the ground starts there. */
public class StartButtons {
    /**
     * This order is the order shown on the HUD. The list is built once when the class loads, so
     * names stay in the language active then.
     */
    public static final List<Button> buttons = List.of(
            startButton(Faction.VILLAGERS, UnitAction.STARTRTS_VILLAGERS),
            startButton(Faction.MONSTERS, UnitAction.STARTRTS_MONSTERS),
            startButton(Faction.PIGLINS, UnitAction.STARTRTS_PIGLINS));

    private static Button startButton(Faction faction, UnitAction action) {
        // The faction's enum name, lowercased, ends the key. For example, VILLAGERS gives
        // factions.reignofnether.villagers.
        String name = I18n.get("factions.reignofnether." + faction.name().toLowerCase());
        return new Button(name, 14, NationGuiUtil.getFactionIcon(faction), null,
                () -> CursorClientEvents.getLeftClickAction() == action,
                () -> false,
                () -> true,
                // the armed action records the faction for the next left click
                () -> CursorClientEvents.setLeftClickAction(action),
                null,
                List.of(FormattedCharSequence.forward(name, Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("hud.startbuttons.reignofnether.click_to_start"), Style.EMPTY)));
    }

    /** The faction an armed start button starts as, or null for any other action. */
    public static @Nullable Faction getFaction(@Nullable UnitAction action) {
        if (action == null)
            return null;
        // This maps back exactly the actions the start buttons arm. Any other action, attack-move
        // included, gives null.
        return switch (action) {
            case STARTRTS_VILLAGERS -> Faction.VILLAGERS;
            case STARTRTS_MONSTERS -> Faction.MONSTERS;
            case STARTRTS_PIGLINS -> Faction.PIGLINS;
            default -> null;
        };
    }
}
