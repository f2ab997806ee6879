package com.britenix.reignofnether.resources;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One kind of gatherable block. Ore names start with "Tier <n>", the pick tier they need;
 * the leaf source is named "Leaves".
 */
public class ResourceSource {
    /**
     * Shown to players; ore names carry their tier, as "Tier 2 Ores".
     */
    public final String name;
    public final ResourceName resourceName;
    /**
     * In ticks: 300 is 15 s at 20 ticks per second.
     */
    public final int ticksToGather;
    /**
     * Worth of one carried item: LOGS at 5 means 10 oak logs are 50 wood.
     */
    public final int resourceValue;
    // what a worker carries per gathered block; the first item is the one given
    public final List<Item> items;
    // which blocks belong to this source
    public final Predicate<Block> blockTest;
    // whether a block of this source can be gathered in its current state
    public final Predicate<BlockState> blockStateTest;

    /**
     * Items and predicates are stored as passed, not copied.
     */
    public ResourceSource(String name, ResourceName resourceName, int ticksToGather, int resourceValue,
                          List<Item> items, Predicate<Block> blockTest, Predicate<BlockState> blockStateTest) {
        this.name = name;
        this.resourceName = resourceName;
        this.ticksToGather = ticksToGather;
        this.resourceValue = resourceValue;
        this.items = items;
        this.blockTest = blockTest;
        this.blockStateTest = blockStateTest;
    }
}
