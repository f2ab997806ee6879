package com.britenix.reignofnether.resources;

/**
 * The three gatherable resources, plus NONE for "no resource". FOOD, WOOD and ORE must keep
 * ordinals 0, 1 and 2 (market prices are indexed by ordinal), and toString() stays name().
 */
public enum ResourceName {
    /**
     * FOOD, WOOD and ORE are also used as switch cases in canAfford and
     * getTotalResourcesFromItems.
     */
    FOOD,
    WOOD,
    ORE,
    /**
     * NONE must stay after ORE so the first three keep their ordinals.
     */
    NONE
}
