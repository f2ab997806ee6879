package com.britenix.reignofnether.unit.units.villagers;

/**
 * Experience curve for villagers: each villager earns exp for lumberjacking / farming and levels up
 * per the thresholds below (cumulative totals). Each level also gives a profession-specific speed multiplier.
 */
public final class VillagerLevels {
    private VillagerLevels() {}

    public static final int MAX_LEVEL = 5;
    public static final int VETERAN_LEVEL = 3;

    /** Cumulative exp required to reach level 1..MAX_LEVEL, per profession. */
    public static final int[] LUMBERJACK_EXP = {15, 22, 30, 55, 90};
    public static final int[] FARMER_EXP = {40, 60, 80, 120, 180};

    /**
     * Per-level speed multiplier, indexed by level 0..MAX_LEVEL. Lumberjack ramps to 1.8× while the Farmer
     * only reaches 1.5×.
     */
    private static final float[] LUMBERJACK_SPEED = {1.00F, 1.25F, 1.35F, 1.50F, 1.65F, 1.80F};
    private static final float[] FARMER_SPEED = {1.00F, 1.00F, 1.20F, 1.20F, 1.35F, 1.50F};

    /** Highest level a profession has reached, given its cumulative exp. */
    public static int levelFor(int[] thresholds, int exp) {
        int level = 0;
        // Thresholds are counted, not searched, so they must stay ascending; with exp 30 and the
        // lumberjack table (15, 22, 30, 55, 90) three are met, giving level 3.
        for (int t : thresholds) if (exp >= t) level++;
        return level;
    }

    /** Speed multiplier for a lumberjack of the given level (level clamped to 0..MAX_LEVEL). */
    public static float lumberjackSpeed(int level) {
        // Clamping keeps out-of-range levels off the array ends; each speed table needs MAX_LEVEL
        // + 1 entries.
        return LUMBERJACK_SPEED[Math.max(0, Math.min(MAX_LEVEL, level))];
    }

    public static float farmerSpeed(int level) {
        return FARMER_SPEED[Math.max(0, Math.min(MAX_LEVEL, level))];
    }

    /** Fraction of the way to the next level, 0..1. Returns 1 once every threshold is reached. */
    public static float progress(int[] thresholds, int exp) {
        int level = levelFor(thresholds, exp);
        if (level >= thresholds.length) return 1f; // maxed
        // Level 0 measures from zero exp, so a farmer at 20 is 20/40 = 0.5 of the way to level 1.
        int prev = level == 0 ? 0 : thresholds[level - 1];
        int next = thresholds[level];
        // The next level's exp is taken as the bound because it sits below the last threshold; a
        // lumberjack at 40 exp gives (40-30)/(55-30) = 0.4.
        return Math.max(0f, Math.min(1f, (float) (exp - prev) / (next - prev)));
    }

    /** Chance for a master lumberjack to deposit an extra log. */
    public static final float MASTER_LUMBERJACK_EXTRA_LOG_CHANCE = 0.25F;
}
