package com.britenix.reignofnether.resources;

/** What a unit, building or research costs. population is the pop a unit takes or a building supplies. */
public class ResourceCost {
    public final int food;
    public final int wood;
    public final int ore;
    public final int ticks;
    /**
     * Units take this much population, buildings supply it, research always has 0.
     */
    public final int population;

    private ResourceCost(int food, int wood, int ore, int ticks, int population) {
        this.food = food;
        this.wood = wood;
        this.ore = ore;
        this.ticks = ticks;
        this.population = population;
    }

    public static ResourceCost Unit(int food, int wood, int ore, int seconds, int population) {
        // Seconds times 20 ticks per second: 15 s becomes 300 ticks.
        return new ResourceCost(food, wood, ore, seconds * 20, population);
    }

    // the population of a building is the pop supply it adds once built
    public static ResourceCost Building(int food, int wood, int ore, int population) {
        // Buildings carry no time here: ticks is always 0.
        return new ResourceCost(food, wood, ore, 0, population);
    }

    public static ResourceCost Research(int food, int wood, int ore, int seconds) {
        // Research never takes population.
        return new ResourceCost(food, wood, ore, seconds * 20, 0);
    }
}
