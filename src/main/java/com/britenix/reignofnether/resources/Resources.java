package com.britenix.reignofnether.resources;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** One owner's stock of food, wood and ore, or (as an argument) a change to it. */
public class Resources {
    public String ownerName;
    public int food;
    public int wood;
    public int ore;

    public Resources(String ownerName, int food, int wood, int ore) {
        this.ownerName = ownerName;
        this.food = food;
        this.wood = wood;
        this.ore = ore;
    }

    /**
     * An unweighted sum: 10 food and 5 ore give 15.
     */
    public int getTotalValue() {
        return food + wood + ore;
    }

    /** What a worker's carried items are worth; the owner is left blank for the caller to set. */
    public static Resources getTotalResourcesFromItems(List<ItemStack> items) {
        // The owner stays "", as the method's comment says.
        Resources res = new Resources("", 0, 0, 0);
        for (ItemStack stack : items) {
            if (stack.isEmpty())
                continue;
            ResourceSource source = ResourceSources.getFromItem(stack.getItem());
            // Items that no source lists add nothing.
            if (source == null)
                continue;
            // For example, 3 raw iron at value 20 give 60 ore.
            int value = source.resourceValue * stack.getCount();
            switch (source.resourceName) {
                case FOOD -> res.food += value;
                case WOOD -> res.wood += value;
                case ORE -> res.ore += value;
                // NONE adds to no stock.
                default -> { }
            }
        }
        return res;
    }

    @Override
    public String toString() {
        return ownerName + ": food " + food + ", wood " + wood + ", ore " + ore;
    }
}
