/*
 * Five ideologies, each with a lowercase id that forms its name and description translation keys,
 * a vanilla item texture as its icon and a 0xRRGGBB colour; the constants below are the tuning
 * values for their modifiers and for the change cooldown.
 */
package com.britenix.reignofnether.nation;

import net.minecraft.resources.Identifier;

// a nation's chosen government, each giving a passive modifier
public enum Ideology {
    MONARCHY("monarchy",
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/golden_helmet.png"),
            0xffd54a),
    REPUBLIC("republic",
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/writable_book.png"),
            0x5aa9e6),
    THEOCRACY("theocracy",
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/totem_of_undying.png"),
            0xe8e3c8),
    MILITARISM("militarism",
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/iron_sword.png"),
            0xd9534f),
    MERCANTILISM("mercantilism",
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/emerald.png"),
            0x4cd07d);

    /**
     * Used for translation keys; Nation saves store the enum name, not this id.
     */
    public final String id;
    public final Identifier icon;
    public final int colour;

    Ideology(String id, Identifier icon, int colour) {
        this.id = id;
        this.icon = icon;
        this.colour = colour;
    }

    public String getNameKey() {
        return "nation.reignofnether.ideology." + id;
    }

    public String getDescKey() {
        return "nation.reignofnether.ideology." + id + ".desc";
    }

    // out-of-range ordinals fall back to MONARCHY
    public static Ideology fromOrdinal(int i) {
        Ideology[] values = Ideology.values();
        if (i < 0 || i >= values.length)
            return MONARCHY;
        return values[i];
    }

    // ----- modifiers -----

    public static final float MONARCHY_HEALTH_MULT = 1.15f;
    public static final float REPUBLIC_PRODUCTION_MULT = 1.2f;
    /**
     * At 20 ticks a second, 80 ticks is 4 seconds.
     */
    public static final int THEOCRACY_REGEN_INTERVAL_TICKS = 80;
    public static final float MILITARISM_DAMAGE_MULT = 1.15f;
    /**
     * 200 ticks is 10 seconds.
     */
    public static final int MERCANTILISM_INCOME_INTERVAL_TICKS = 200;
    public static final int MERCANTILISM_INCOME_AMOUNT = 3;
    public static final float MERCANTILISM_TRADE_BONUS = 0.15f;

    /**
     * 6000 ticks is 5 minutes at 20 ticks a second.
     */
    public static final int CHANGE_COOLDOWN_TICKS = 6000;               // minimum ticks between changes
}
