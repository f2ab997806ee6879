/*
 * Holds the production cost of each unit as a ResourceCost and turns any cost into the icon text
 * used in tooltips. Each Unit call takes food, wood, ore, build seconds and population, and stores
 * the seconds as ticks at 20 per second. The two format methods build plain strings from
 * private-use glyphs. They render them in one style whose font is the mod's resource_icons font,
 * so the glyphs show as icons only under that font.
 */
package com.britenix.reignofnether.resources;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** The costs of the standard units, and the tooltip lines that show a cost. */
public class ResourceCosts {

    // villagers
    public static final ResourceCost VILLAGER = ResourceCost.Unit(50, 0, 0, 15, 1);
    /**
     * Militia cost no resources at all, so getFormattedCost shows a zero food cost for them.
     */
    public static final ResourceCost MILITIA = ResourceCost.Unit(0, 0, 0, 5, 1);
    public static final ResourceCost VINDICATOR = ResourceCost.Unit(75, 25, 0, 20, 1);
    public static final ResourceCost PILLAGER = ResourceCost.Unit(60, 40, 0, 20, 1);
    /**
     * Iron golem: 0 food, 50 wood, 200 ore, 35 s stored as 700 ticks, and 2 population.
     */
    public static final ResourceCost IRON_GOLEM = ResourceCost.Unit(0, 50, 200, 35, 2);
    public static final ResourceCost WITCH = ResourceCost.Unit(100, 50, 50, 30, 1);
    public static final ResourceCost EVOKER = ResourceCost.Unit(100, 0, 100, 30, 1);
    public static final ResourceCost RAVAGER = ResourceCost.Unit(300, 0, 200, 45, 3);
    public static final ResourceCost ROYAL_GUARD = ResourceCost.Unit(200, 0, 200, 40, 2);

    // monsters
    public static final ResourceCost ZOMBIE = ResourceCost.Unit(60, 0, 0, 15, 1);
    public static final ResourceCost ZOMBIE_VILLAGER = ResourceCost.Unit(50, 0, 0, 15, 1);
    public static final ResourceCost HUSK = ResourceCost.Unit(75, 0, 0, 18, 1);
    public static final ResourceCost DROWNED = ResourceCost.Unit(75, 0, 25, 18, 1);
    public static final ResourceCost SKELETON = ResourceCost.Unit(60, 40, 0, 20, 1);
    public static final ResourceCost STRAY = ResourceCost.Unit(70, 50, 0, 22, 1);
    public static final ResourceCost SPIDER = ResourceCost.Unit(75, 0, 40, 20, 1);
    public static final ResourceCost CREEPER = ResourceCost.Unit(100, 0, 50, 25, 1);
    public static final ResourceCost SLIME = ResourceCost.Unit(75, 0, 75, 25, 1);
    /**
     * The warden takes 4 population, the most of any unit listed here.
     */
    public static final ResourceCost WARDEN = ResourceCost.Unit(300, 0, 300, 60, 4);
    public static final ResourceCost NECROMANCER = ResourceCost.Unit(200, 0, 200, 40, 2);

    // piglins
    public static final ResourceCost GRUNT = ResourceCost.Unit(50, 0, 0, 15, 1);
    public static final ResourceCost BRUTE = ResourceCost.Unit(75, 0, 75, 25, 2);
    public static final ResourceCost HEADHUNTER = ResourceCost.Unit(75, 50, 0, 22, 1);
    public static final ResourceCost HOGLIN = ResourceCost.Unit(150, 0, 50, 30, 2);
    public static final ResourceCost BLAZE = ResourceCost.Unit(100, 0, 100, 30, 1);
    public static final ResourceCost WITHER_SKELETON = ResourceCost.Unit(100, 0, 100, 30, 1);
    public static final ResourceCost MAGMA_CUBE = ResourceCost.Unit(75, 0, 75, 25, 1);
    public static final ResourceCost GHAST = ResourceCost.Unit(150, 0, 150, 40, 3);
    public static final ResourceCost ZOMBIE_PIGLIN = ResourceCost.Unit(60, 0, 0, 15, 1);
    public static final ResourceCost ZOGLIN = ResourceCost.Unit(150, 0, 50, 30, 2);
    public static final ResourceCost PIGLIN_MERCHANT = ResourceCost.Unit(150, 100, 100, 40, 2);

    // neutral
    public static final ResourceCost ENDERMAN = ResourceCost.Unit(100, 0, 100, 30, 1);
    public static final ResourceCost POLAR_BEAR = ResourceCost.Unit(150, 0, 0, 25, 2);
    public static final ResourceCost GRIZZLY_BEAR = ResourceCost.Unit(150, 0, 0, 25, 2);
    public static final ResourceCost PANDA = ResourceCost.Unit(150, 0, 0, 25, 2);
    public static final ResourceCost WOLF = ResourceCost.Unit(50, 0, 0, 15, 1);
    public static final ResourceCost LLAMA = ResourceCost.Unit(75, 50, 0, 20, 1);

    // glyphs of the resource_icons font
    private static final String FOOD_ICON = "\uE000";
    private static final String WOOD_ICON = "\uE001";
    private static final String ORE_ICON = "\uE002";
    private static final String POP_ICON = "\uE003";
    private static final String TIME_ICON = "\uE004";

    /**
     * One shared style: every character of the cost strings, digits included, is drawn with the
     * resource_icons font.
     */
    private static final Style ICONS = Style.EMPTY.withFont(new FontDescription.Resource(
            Identifier.fromNamespaceAndPath("reignofnether", "resource_icons")));

    /** "food wood ore" with their icons; resources that cost nothing are left off. */
    public static FormattedCharSequence getFormattedCost(ResourceCost cost) {
        List<String> parts = new ArrayList<>();
        // Each resource that costs more than zero adds an icon-and-amount part; zero or negative
        // amounts are left out.
        if (cost.food > 0)
            parts.add(FOOD_ICON + " " + cost.food);
        if (cost.wood > 0)
            parts.add(WOOD_ICON + " " + cost.wood);
        if (cost.ore > 0)
            parts.add(ORE_ICON + " " + cost.ore);
        // When nothing was added, as for MILITIA, a single zero food part is shown, so the line is
        // never blank.
        if (parts.isEmpty())
            parts.add(FOOD_ICON + " 0");
        // Parts are joined by two spaces; for example, VINDICATOR gives food 75 then wood 25, each
        // preceded by its icon.
        return FormattedCharSequence.forward(String.join("  ", parts), ICONS);
    }

    /** The population a unit takes and its production time in seconds. */
    public static FormattedCharSequence getFormattedPopAndTime(ResourceCost cost) {
        // ticks / 20 is integer division and exactly undoes the seconds * 20 of ResourceCost.Unit,
        // so VILLAGER's 300 ticks show as 15s. A building cost, whose ticks are 0, shows 0s.
        return FormattedCharSequence.forward(POP_ICON + " " + cost.population + "  "
                + TIME_ICON + " " + (cost.ticks / 20) + "s", ICONS);
    }
}
