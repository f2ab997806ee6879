/*
 * Builds and caches one HUD button for each custom faction that has units, letting the player pick
 * a starting faction. getButtons rebuilds the list only when the registered faction count differs
 * from the count seen at the last rebuild. Each button reads and writes the selected start faction
 * id held by CursorClientEvents.
 */
package com.britenix.reignofnether.hud.buttons;

import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.resources.language.I18n;

public class DynamicStartButtons {

    private static List<Button> cached = new ArrayList<>();
    /**
     * Starting at -1 forces a rebuild on the first call, even when zero factions are registered.
     */
    private static int lastFactionCount = -1;

    public static List<Button> getButtons() {
        // rebuild on demand whenever the number of registered factions changes
        List<FactionType> all = FactionRegistry.getAllFactions();
        // Only the count is compared, so replacing one faction with another leaves the count at 5
        // and keeps the old list. Registering units later also does not trigger a rebuild.
        if (lastFactionCount != all.size()) {
            rebuild();
        }
        return cached;
    }

    private static boolean isBuiltInPath(String path) {
        return Objects.equals(path, "villagers") ||
                Objects.equals(path, "monsters") ||
                Objects.equals(path, "piglins") ||
                Objects.equals(path, "none");
    }

    private static void rebuild() {
        // A new list is assigned rather than clearing the old one, so a list returned earlier
        // keeps its old contents.
        cached = new ArrayList<>();
        List<FactionType> factions = FactionRegistry.getAllFactions();
        // This counts the full registry, including nulls and skipped factions, to match the size
        // check in getButtons.
        lastFactionCount = factions.size();
        for (FactionType ft : factions) {
            if (ft == null) {
                continue;
            }
            String path = ft.getId().getPath();
            if (isBuiltInPath(path))
                continue;
            // Only include custom factions that actually have units registered
            if (UnitRegistry.getUnitsForFaction(ft).isEmpty())
                continue;
            // Factions without an icon use the villager head texture.
            net.minecraft.resources.Identifier icon = ft.getIcon() != null ? ft.getIcon()
                    : net.minecraft.resources.Identifier.fromNamespaceAndPath("reignofnether",
                            "textures/mobheads/villager.png");
            Button b = new Button(
                    ft.getDisplayName(),
                    14,
                    icon,
                    (Keybinding) null,
                    () -> {
                        net.minecraft.resources.Identifier sel = CursorClientEvents
                                .getSelectedStartFactionId();
                        // Shown as selected only when a start faction is chosen and its id matches
                        // this faction.
                        return sel != null && sel.equals(ft.getId());
                    },
                    () -> false,
                    () -> true,
                    () -> {
                        // Clicking stores this faction's id, then sets the left-click action to
                        // the custom start action.
                        CursorClientEvents.setSelectedStartFactionId(ft.getId());
                        CursorClientEvents.setLeftClickAction(UnitAction.STARTRTS_CUSTOM);
                    },
                    null,
                    java.util.List.of(
                            net.minecraft.util.FormattedCharSequence
                                    .forward(ft.getDisplayName(), net.minecraft.network.chat.Style.EMPTY),
                            net.minecraft.util.FormattedCharSequence
                                    .forward(ft.getId().toString(), net.minecraft.network.chat.Style.EMPTY),
                            net.minecraft.util.FormattedCharSequence.forward(
                                    I18n.get("hud.startbuttons.reignofnether.click_to_start"),
                                    net.minecraft.network.chat.Style.EMPTY)));
            cached.add(b);
        }
    }
}
