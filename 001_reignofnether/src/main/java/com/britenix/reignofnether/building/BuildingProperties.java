package com.britenix.reignofnether.building;

/** What a registered building type offers; built once through {@link Builder}. */
public class BuildingProperties {
    private final boolean productionBuilding, resourceBuilding, requiresFlat;
    private final int maxHealth, buildTime, populationProvided, populationRequired, visionRange;
    private final float resourceProductionRate;

    private BuildingProperties(Builder b) {
        productionBuilding = b.productionBuilding; resourceBuilding = b.resourceBuilding; requiresFlat = b.requiresFlat;
        maxHealth = b.maxHealth; buildTime = b.buildTime; populationProvided = b.populationProvided;
        populationRequired = b.populationRequired; visionRange = b.visionRange;
        resourceProductionRate = b.resourceProductionRate;
    }

    public static BuildingProperties defaultProperties() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isProductionBuilding() { return productionBuilding; }
    public boolean isResourceBuilding() { return resourceBuilding; }
    public boolean requiresFlat() { return requiresFlat; }
    public int getMaxHealth() { return maxHealth; }
    public int getBuildTime() { return buildTime; }
    public int getPopulationProvided() { return populationProvided; }
    public int getPopulationRequired() { return populationRequired; }
    public int getVisionRange() { return visionRange; }
    public float getResourceProductionRate() { return resourceProductionRate; }

    public static class Builder {
        private boolean productionBuilding, resourceBuilding, requiresFlat;
        private int maxHealth = 100, buildTime, populationProvided, populationRequired, visionRange = 16;
        private float resourceProductionRate = 1.0f;

        public Builder productionBuilding(boolean v) { productionBuilding = v; return this; }
        public Builder resourceBuilding(boolean v) { resourceBuilding = v; return this; }
        public Builder requiresFlat(boolean v) { requiresFlat = v; return this; }
        public Builder maxHealth(int v) { maxHealth = v; return this; }
        public Builder buildTime(int v) { buildTime = v; return this; }
        public Builder populationProvided(int v) { populationProvided = v; return this; }
        public Builder populationRequired(int v) { populationRequired = v; return this; }
        public Builder visionRange(int v) { visionRange = v; return this; }
        public Builder resourceProductionRate(float v) { resourceProductionRate = v; return this; }

        public BuildingProperties build() {
            return new BuildingProperties(this);
        }
    }
}
