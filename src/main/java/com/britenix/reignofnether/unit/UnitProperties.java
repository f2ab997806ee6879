/*
 * Holds a fixed set of unit capability flags and tuning numbers. Callers fill them in through a
 * mutable Builder whose field initialisers supply the defaults. Each Builder setter returns the
 * same builder so calls can chain, and build() then copies every builder field into the final
 * fields of a new instance. Changing the builder afterwards leaves instances already built
 * untouched. defaultProperties() is just what an unconfigured builder builds.
 */
package com.britenix.reignofnether.unit;

/** What a registered unit type can do; built once through {@link Builder}. */
public class UnitProperties {
    private final boolean worker, attacker, ranged, flying;
    private final float moveSpeedMultiplier;
    private final boolean canClimbLadders, canDestroyTerrain, canSwim;
    private final boolean canGarrison;
    private final float aggressionLevel, defenseLevel;
    private final int visionRange, attackRange;

    /**
     * Reachable only through Builder.build(). Values are copied as given with no range checks, so
     * negative ranges or multipliers pass straight through.
     */
    private UnitProperties(Builder b) {
        worker = b.worker; attacker = b.attacker; ranged = b.ranged; flying = b.flying;
        moveSpeedMultiplier = b.moveSpeedMultiplier;
        canClimbLadders = b.canClimbLadders; canDestroyTerrain = b.canDestroyTerrain; canSwim = b.canSwim;
        canGarrison = b.canGarrison;
        aggressionLevel = b.aggressionLevel; defenseLevel = b.defenseLevel;
        visionRange = b.visionRange; attackRange = b.attackRange;
    }

    /**
     * Gives non-worker, non-attacker, non-ranged, non-flying units with speed multiplier 1.0 that
     * can climb ladders and swim but cannot destroy terrain or garrison. Aggression and defence
     * are 0.5, vision range is 16 and attack range is 1. UnitType falls back to this when handed
     * null properties.
     */
    public static UnitProperties defaultProperties() {
        return builder().build();
    }

    /**
     * Each call returns a fresh builder, so separate registrations never share one.
     */
    public static Builder builder() {
        return new Builder();
    }

    public boolean isWorker() { return worker; }
    public boolean isAttacker() { return attacker; }
    public boolean isRanged() { return ranged; }
    public boolean isFlying() { return flying; }
    public float getMoveSpeedMultiplier() { return moveSpeedMultiplier; }
    public boolean canClimbLadders() { return canClimbLadders; }
    public boolean canDestroyTerrain() { return canDestroyTerrain; }
    public boolean canSwim() { return canSwim; }
    public boolean canGarrison() { return canGarrison; }
    public float getAggressionLevel() { return aggressionLevel; }
    public float getDefenseLevel() { return defenseLevel; }
    public int getVisionRange() { return visionRange; }
    public int getAttackRange() { return attackRange; }

    public static class Builder {
        private boolean worker, attacker, ranged, flying;
        private float moveSpeedMultiplier = 1.0f;
        /**
         * canDestroyTerrain and canGarrison keep Java's default of false, while ladder climbing
         * and swimming start out true.
         */
        private boolean canClimbLadders = true, canDestroyTerrain, canSwim = true;
        private boolean canGarrison;
        private float aggressionLevel = 0.5f, defenseLevel = 0.5f;
        private int visionRange = 16, attackRange = 1;

        public Builder worker(boolean v) { worker = v; return this; }
        public Builder attacker(boolean v) { attacker = v; return this; }
        public Builder ranged(boolean v) { ranged = v; return this; }
        public Builder flying(boolean v) { flying = v; return this; }
        public Builder hero(boolean v) { return this; }
        public Builder moveSpeedMultiplier(float v) { moveSpeedMultiplier = v; return this; }
        public Builder canClimbLadders(boolean v) { canClimbLadders = v; return this; }
        public Builder canDestroyTerrain(boolean v) { canDestroyTerrain = v; return this; }
        public Builder canSwim(boolean v) { canSwim = v; return this; }
        // Set by callers, read by nothing yet.
        public Builder buildTime(int v) { return this; }
        public Builder populationCost(int v) { return this; }
        public Builder populationProvided(int v) { return this; }
        public Builder hasSpecialAbilities(boolean v) { return this; }
        public Builder canGarrison(boolean v) { canGarrison = v; return this; }
        public Builder canMount(boolean v) { return this; }
        public Builder canBeRevived(boolean v) { return this; }
        public Builder aggressionLevel(float v) { aggressionLevel = v; return this; }
        public Builder defenseLevel(float v) { defenseLevel = v; return this; }
        public Builder visionRange(int v) { visionRange = v; return this; }
        public Builder attackRange(int v) { attackRange = v; return this; }

        /**
         * Can be called more than once; each call snapshots the builder's current values into a
         * separate instance, so one builder can yield several variants.
         */
        public UnitProperties build() {
            return new UnitProperties(this);
        }
    }
}
