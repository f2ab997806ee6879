/*
 * Holds one faction's gameplay settings as immutable values: healing flags and timing, immunities,
 * combat, economy and AI-hint multipliers and flags. Callers set values on the mutable Builder,
 * which starts from defaults set in its field initializers, and then call build(). build() hands
 * the builder to the private constructor, which copies every field once into final fields. Getters
 * only read those fields. Nothing checks ranges or combinations, so any int, float or boolean mix
 * passes through as given.
 */
package com.britenix.reignofnether.faction;

/**
 * Defines properties that are specific to each faction.
 * Used by the registry to determine faction-specific gameplay mechanics.
 */
public class FactionProperties {
    // Healing mechanics
    private final boolean hasNightHealing;
    private final boolean hasNightSourceHealing;
    private final boolean hasNetherHealing;
    /**
     * Tick count taken from the builder, 100 unless changed. Zero or negative values are stored as
     * they are.
     */
    private final int healingTicks;
    private final float healingAmount;

    // Immunities
    private final boolean fireImmune;
    private final boolean drownImmune;
    private final boolean freezeImmune;
    private final boolean poisonImmune;

    // Combat modifiers
    private final float damageMultiplier;
    /**
     * Like every multiplier here, this defaults to 1.0 in the builder. A value of 0 or below is
     * kept without complaint.
     */
    private final float armorMultiplier;
    private final float speedMultiplier;

    // Resource and production modifiers
    private final float resourceProductionMultiplier;
    private final float buildTimeMultiplier;
    private final float recruitmentCostMultiplier;

    // AI behavior hints
    private final boolean aggressive;
    /**
     * The three AI flags are independent. Nothing stops more than one from being true, or all of
     * them from being false.
     */
    private final boolean defensive;
    private final boolean expansionist;
    private final float aiDifficultyMultiplier;

    /**
     * Private, so instances come only from Builder.build(). The fields are primitives copied here,
     * so later setter calls on the same builder do not change an instance that was already built.
     */
    private FactionProperties(Builder builder) {
        this.hasNightHealing = builder.hasNightHealing;
        this.hasNightSourceHealing = builder.hasNightSourceHealing;
        this.hasNetherHealing = builder.hasNetherHealing;
        this.healingTicks = builder.healingTicks;
        this.healingAmount = builder.healingAmount;
        this.fireImmune = builder.fireImmune;
        this.drownImmune = builder.drownImmune;
        this.freezeImmune = builder.freezeImmune;
        this.poisonImmune = builder.poisonImmune;
        this.damageMultiplier = builder.damageMultiplier;
        this.armorMultiplier = builder.armorMultiplier;
        this.speedMultiplier = builder.speedMultiplier;
        this.resourceProductionMultiplier = builder.resourceProductionMultiplier;
        this.buildTimeMultiplier = builder.buildTimeMultiplier;
        this.recruitmentCostMultiplier = builder.recruitmentCostMultiplier;
        this.aggressive = builder.aggressive;
        this.defensive = builder.defensive;
        this.expansionist = builder.expansionist;
        this.aiDifficultyMultiplier = builder.aiDifficultyMultiplier;
    }

    /**
     * Default properties for a generic faction.
     */
    public static FactionProperties defaultProperties() {
        // Built from an untouched builder, so every flag is false, healingTicks is 100, and
        // healingAmount and all multipliers are 1.0. Each call returns a new instance.
        return new Builder().build();
    }

    /**
     * Creates a new builder for constructing faction properties.
     */
    public static Builder builder() {
        return new Builder();
    }

    // Getters

    public boolean hasNightHealing() {
        return hasNightHealing;
    }

    public boolean hasNightSourceHealing() {
        return hasNightSourceHealing;
    }

    public boolean hasNetherHealing() {
        return hasNetherHealing;
    }

    public int getHealingTicks() {
        return healingTicks;
    }

    public float getHealingAmount() {
        return healingAmount;
    }

    public boolean isFireImmune() {
        return fireImmune;
    }

    public boolean isDrownImmune() {
        return drownImmune;
    }

    public boolean isFreezeImmune() {
        return freezeImmune;
    }

    public boolean isPoisonImmune() {
        return poisonImmune;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public float getArmorMultiplier() {
        return armorMultiplier;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    public float getResourceProductionMultiplier() {
        return resourceProductionMultiplier;
    }

    public float getBuildTimeMultiplier() {
        return buildTimeMultiplier;
    }

    public float getRecruitmentCostMultiplier() {
        return recruitmentCostMultiplier;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public boolean isDefensive() {
        return defensive;
    }

    public boolean isExpansionist() {
        return expansionist;
    }

    public float getAiDifficultyMultiplier() {
        return aiDifficultyMultiplier;
    }

    /**
     * Builder for constructing faction properties.
     */
    public static class Builder {
        /**
         * The defaults for every property live here, in the field initializers. Any property a
         * caller never sets keeps this value in the built object.
         */
        private boolean hasNightHealing = false;
        private boolean hasNightSourceHealing = false;
        private boolean hasNetherHealing = false;
        /**
         * FactionRegistry's defaults override this for two factions: Monsters use 60 and Piglins
         * use 80. Villagers and None keep 100.
         */
        private int healingTicks = 100;
        private float healingAmount = 1.0f;

        private boolean fireImmune = false;
        private boolean drownImmune = false;
        private boolean freezeImmune = false;
        private boolean poisonImmune = false;

        /**
         * FactionRegistry's Monsters set damageMultiplier to 1.1 and leave armor and speed at 1.0.
         * Piglins set only speed, to 1.1.
         */
        private float damageMultiplier = 1.0f;
        private float armorMultiplier = 1.0f;
        private float speedMultiplier = 1.0f;

        /**
         * FactionRegistry's Villagers set resource production to 1.2 and build time to 0.9.
         * Recruitment cost stays 1.0 for all four default factions.
         */
        private float resourceProductionMultiplier = 1.0f;
        private float buildTimeMultiplier = 1.0f;
        private float recruitmentCostMultiplier = 1.0f;

        private boolean aggressive = false;
        private boolean defensive = false;
        private boolean expansionist = false;
        private float aiDifficultyMultiplier = 1.0f;

        /**
         * Each setter assigns one field and returns this, so calls can be chained. If the same
         * setter is called twice, the last value wins.
         */
        public Builder nightHealing(boolean enabled) {
            this.hasNightHealing = enabled;
            return this;
        }

        public Builder nightSourceHealing(boolean enabled) {
            this.hasNightSourceHealing = enabled;
            return this;
        }

        public Builder netherHealing(boolean enabled) {
            this.hasNetherHealing = enabled;
            return this;
        }

        /**
         * The value is not validated here or in build().
         */
        public Builder healingTicks(int ticks) {
            this.healingTicks = ticks;
            return this;
        }

        public Builder healingAmount(float amount) {
            this.healingAmount = amount;
            return this;
        }

        public Builder fireImmune(boolean immune) {
            this.fireImmune = immune;
            return this;
        }

        public Builder drownImmune(boolean immune) {
            this.drownImmune = immune;
            return this;
        }

        public Builder freezeImmune(boolean immune) {
            this.freezeImmune = immune;
            return this;
        }

        public Builder poisonImmune(boolean immune) {
            this.poisonImmune = immune;
            return this;
        }

        public Builder damageMultiplier(float multiplier) {
            this.damageMultiplier = multiplier;
            return this;
        }

        public Builder armorMultiplier(float multiplier) {
            this.armorMultiplier = multiplier;
            return this;
        }

        public Builder speedMultiplier(float multiplier) {
            this.speedMultiplier = multiplier;
            return this;
        }

        public Builder resourceProductionMultiplier(float multiplier) {
            this.resourceProductionMultiplier = multiplier;
            return this;
        }

        public Builder buildTimeMultiplier(float multiplier) {
            this.buildTimeMultiplier = multiplier;
            return this;
        }

        public Builder recruitmentCostMultiplier(float multiplier) {
            this.recruitmentCostMultiplier = multiplier;
            return this;
        }

        public Builder aggressive(boolean aggressive) {
            this.aggressive = aggressive;
            return this;
        }

        public Builder defensive(boolean defensive) {
            this.defensive = defensive;
            return this;
        }

        public Builder expansionist(boolean expansionist) {
            this.expansionist = expansionist;
            return this;
        }

        /**
         * FactionRegistry uses 0.5 for None, 1.0 for Villagers, 1.1 for Piglins and 1.2 for
         * Monsters.
         */
        public Builder aiDifficultyMultiplier(float multiplier) {
            this.aiDifficultyMultiplier = multiplier;
            return this;
        }

        /**
         * The builder can be reused. Each call snapshots the builder's current values into a new,
         * independent FactionProperties.
         */
        public FactionProperties build() {
            return new FactionProperties(this);
        }
    }
}
