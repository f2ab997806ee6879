package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.compat.PersistentData;

import net.minecraft.world.entity.Entity;

/**
 * What an attacking unit does against hostiles of its own accord.
 *
 * AGGRESSIVE, DEFENSIVE (the default) or HOLD_FIRE; stored on the entity's
 * persistent data, where the default is the absence of the tag.
 */
public enum UnitStance {
    /**
     * A stance is saved as its ordinal in a byte, so reordering constants changes what saved
     * stances mean.
     */
    AGGRESSIVE,
    DEFENSIVE,
    HOLD_FIRE;

    public static final UnitStance DEFAULT = DEFENSIVE;
    public static final String TAG = "ron_stance";

    public static UnitStance get(Entity entity) {
        if (!PersistentData.of(entity).contains(TAG))
            return DEFAULT;
        int index = PersistentData.of(entity).getByteOr(TAG, (byte) 0);
        // An out-of-range byte falls back to DEFAULT rather than failing.
        return index >= 0 && index < values().length ? values()[index] : DEFAULT;
    }

    /** DEFAULT is the absence of the tag - units only ever carry stances that differ from it */
    public static void set(Entity entity, UnitStance stance) {
        if (stance == DEFAULT)
            PersistentData.of(entity).remove(TAG);
        else
            PersistentData.of(entity).putByte(TAG, (byte) stance.ordinal());
    }

    /**
     * Cycles AGGRESSIVE to DEFENSIVE to HOLD_FIRE, then back to AGGRESSIVE.
     */
    public UnitStance next() {
        return values()[(this.ordinal() + 1) % values().length];
    }

    public UnitAction getAction() {
        return switch (this) {
            case AGGRESSIVE -> UnitAction.STANCE_AGGRESSIVE;
            case DEFENSIVE -> UnitAction.STANCE_DEFENSIVE;
            case HOLD_FIRE -> UnitAction.STANCE_HOLD_FIRE;
        };
    }

    public String getKey() {
        // For example, HOLD_FIRE gives "hud.reignofnether.stance.hold_fire".
        return "hud.reignofnether.stance." + name().toLowerCase();
    }
}
