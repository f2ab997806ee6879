/*
 * Sorts a block state into one of nine coarse kinds, each with a solid flag and a replaceable
 * flag. of() tests in order: air, fluid, name patterns of the registry path, replaceability, and
 * finally solidity. The first test that matches decides the kind.
 */
package com.britenix.reignofnether.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** The old block material classification, worked out from a block state. */
public enum Material {
    AIR(false, true),
    WATER(false, true),
    LAVA(false, true),
    LEAVES(true, false),
    WOOD(true, false),
    // saplings, flowers, crops: not solid, not simply replaced
    PLANT(false, false),
    // grass, ferns, vines
    REPLACEABLE_PLANT(false, true),
    SNOW(false, true),
    SOLID(true, false);

    private final boolean solid;
    private final boolean replaceable;

    Material(boolean solid, boolean replaceable) {
        this.solid = solid;
        this.replaceable = replaceable;
    }

    /**
     * True for LEAVES, WOOD and SOLID.
     */
    public boolean isSolid() {
        return solid;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public static Material of(BlockState bs) {
        if (bs.isAir())
            return AIR;
        Identifier id = BuiltInRegistries.BLOCK.getKey(bs.getBlock());
        String path = id == null ? "" : id.getPath();
        // The condition reads liquid() || (has fluid && not solid). So a non-solid block holding
        // fluid counts as a liquid, and it is WATER unless its path contains "lava".
        if (bs.liquid() || !bs.getFluidState().isEmpty() && !bs.isSolid())
            return path.contains("lava") ? LAVA : WATER;
        if (path.contains("leaves"))
            return LEAVES;
        // Matched by name suffix. For example, "oak_planks" and "crimson_stem" are WOOD, even
        // though both are solid blocks.
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_planks") || path.endsWith("_stem")
                || path.endsWith("_hyphae"))
            return WOOD;
        // A replaceable block is SNOW if its path contains "snow", and REPLACEABLE_PLANT
        // otherwise.
        if (bs.canBeReplaced())
            return path.contains("snow") ? SNOW : REPLACEABLE_PLANT;
        if (!bs.isSolid())
            return PLANT;
        return SOLID;
    }
}
