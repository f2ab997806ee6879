package com.britenix.reignofnether.unit;

/** What a registered unit type can do; built once through {@link Builder}. */
public class UnitProperties {
    private final boolean worker, attacker, ranged, flying, hero;
    private final float moveSpeedMultiplier;
    private final boolean canClimbLadders, canDestroyTerrain, canSwim;
    private final int buildTime, populationCost, populationProvided;
    private final boolean hasSpecialAbilities, canGarrison, canMount, canBeRevived;
    private final float aggressionLevel, defenseLevel;
    private final int visionRange, attackRange;

    private UnitProperties(Builder b) {
        worker = b.worker; attacker = b.attacker; ranged = b.ranged; flying = b.flying; hero = b.hero;
        moveSpeedMultiplier = b.moveSpeedMultiplier;
        canClimbLadders = b.canClimbLadders; canDestroyTerrain = b.canDestroyTerrain; canSwim = b.canSwim;
        buildTime = b.buildTime; populationCost = b.populationCost; populationProvided = b.populationProvided;
        hasSpecialAbilities = b.hasSpecialAbilities; canGarrison = b.canGarrison; canMount = b.canMount;
        canBeRevived = b.canBeRevived;
        aggressionLevel = b.aggressionLevel; defenseLevel = b.defenseLevel;
        visionRange = b.visionRange; attackRange = b.attackRange;
    }

    public static UnitProperties defaultProperties() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isWorker() { return worker; }
    public boolean isAttacker() { return attacker; }
    public boolean isRanged() { return ranged; }
    public boolean isFlying() { return flying; }
    public boolean isHero() { return hero; }
    public float getMoveSpeedMultiplier() { return moveSpeedMultiplier; }
    public boolean canClimbLadders() { return canClimbLadders; }
    public boolean canDestroyTerrain() { return canDestroyTerrain; }
    public boolean canSwim() { return canSwim; }
    public int getBuildTime() { return buildTime; }
    public int getPopulationCost() { return populationCost; }
    public int getPopulationProvided() { return populationProvided; }
    public boolean hasSpecialAbilities() { return hasSpecialAbilities; }
    public boolean canGarrison() { return canGarrison; }
    public boolean canMount() { return canMount; }
    public boolean canBeRevived() { return canBeRevived; }
    public float getAggressionLevel() { return aggressionLevel; }
    public float getDefenseLevel() { return defenseLevel; }
    public int getVisionRange() { return visionRange; }
    public int getAttackRange() { return attackRange; }

    public static class Builder {
        private boolean worker, attacker, ranged, flying, hero;
        private float moveSpeedMultiplier = 1.0f;
        private boolean canClimbLadders = true, canDestroyTerrain, canSwim = true;
        private int buildTime, populationCost = 1, populationProvided;
        private boolean hasSpecialAbilities, canGarrison, canMount, canBeRevived;
        private float aggressionLevel = 0.5f, defenseLevel = 0.5f;
        private int visionRange = 16, attackRange = 1;

        public Builder worker(boolean v) { worker = v; return this; }
        public Builder attacker(boolean v) { attacker = v; return this; }
        public Builder ranged(boolean v) { ranged = v; return this; }
        public Builder flying(boolean v) { flying = v; return this; }
        public Builder hero(boolean v) { hero = v; return this; }
        public Builder moveSpeedMultiplier(float v) { moveSpeedMultiplier = v; return this; }
        public Builder canClimbLadders(boolean v) { canClimbLadders = v; return this; }
        public Builder canDestroyTerrain(boolean v) { canDestroyTerrain = v; return this; }
        public Builder canSwim(boolean v) { canSwim = v; return this; }
        public Builder buildTime(int v) { buildTime = v; return this; }
        public Builder populationCost(int v) { populationCost = v; return this; }
        public Builder populationProvided(int v) { populationProvided = v; return this; }
        public Builder hasSpecialAbilities(boolean v) { hasSpecialAbilities = v; return this; }
        public Builder canGarrison(boolean v) { canGarrison = v; return this; }
        public Builder canMount(boolean v) { canMount = v; return this; }
        public Builder canBeRevived(boolean v) { canBeRevived = v; return this; }
        public Builder aggressionLevel(float v) { aggressionLevel = v; return this; }
        public Builder defenseLevel(float v) { defenseLevel = v; return this; }
        public Builder visionRange(int v) { visionRange = v; return this; }
        public Builder attackRange(int v) { attackRange = v; return this; }

        public UnitProperties build() {
            return new UnitProperties(this);
        }
    }
}
