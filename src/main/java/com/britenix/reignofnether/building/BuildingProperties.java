package com.britenix.reignofnether.building;

/** What a registered building type offers; built once through {@link Builder}. */
public class BuildingProperties {
    private BuildingProperties() {
    }

    public static BuildingProperties defaultProperties() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    // Callers set these from datapacks and the API; nothing reads them back yet.
    public static class Builder {
        /**
         * Each setter ignores its value and returns this builder, so chains compile but set
         * nothing.
         */
        public Builder productionBuilding(boolean v) { return this; }
        public Builder resourceBuilding(boolean v) { return this; }
        public Builder requiresFlat(boolean v) { return this; }
        public Builder maxHealth(int v) { return this; }
        public Builder buildTime(int v) { return this; }
        public Builder populationProvided(int v) { return this; }
        public Builder populationRequired(int v) { return this; }
        public Builder visionRange(int v) { return this; }
        public Builder resourceProductionRate(float v) { return this; }

        /**
         * Every instance built here is alike, the same as defaultProperties().
         */
        public BuildingProperties build() {
            return new BuildingProperties();
        }
    }
}
