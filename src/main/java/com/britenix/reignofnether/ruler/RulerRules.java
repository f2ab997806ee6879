package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Per-block decisions for the Ruler's world gathering: what qualifies comes
 * from ResourceSources.getFromBlockState(), and the dig time from the held
 * tool and the matching ResourceSource.
 */
public class RulerRules {
    // ticks per log for the Ruler by axe tier
    private static final int[] LOG_TICKS = {100, 80, 60, 45, 35};

    // ticks per leaf block
    private static final int LEAF_TICKS = 10;

    // mining speed by pick tier - how long each ore block takes is its
    // resourceValue worth against this
    private static final float[] PICK_SPEED = {1f, 1.3f, 1.7f, 2.2f, 2.8f};

    // ticks per unit of ore value, before the pick speed is applied
    private static final int ORE_TICKS_PER_VALUE = 3;

    /** what one block takes for the Ruler - ticks is -1 when the tool
     *  in hand can not do the job at all. */
    public static final class Gather {
        public final ResourceSource source;
        public final int ticks;
        /** whether the block is a crop. */
        public final boolean crop;
        /** pick tier still needed to gather the block, 0 when the held
         *  tool suffices. */
        public final int neededPickTier;

        Gather(ResourceSource source, int ticks, boolean crop, int neededPickTier) {
            this.source = source;
            this.ticks = ticks;
            this.crop = crop;
            this.neededPickTier = neededPickTier;
        }

        /** whether the block can be gathered with the held tool. */
        public boolean allowed() { return neededPickTier == 0; }
    }

    /** whether the block is a crop or nether wart. */
    public static boolean isCrop(BlockState bs) {
        return bs.getBlock() instanceof CropBlock || bs.getBlock() instanceof NetherWartBlock;
    }

    /** the pick tier an ORE block needs, read from a name starting with
     *  "Tier " and a digit. Anything else is tier 1. */
    private static int oreTier(ResourceSource source) {
        String n = source.name;
        if (n.startsWith("Tier ") && n.length() > 5 && Character.isDigit(n.charAt(5)))
            return n.charAt(5) - '0';
        return 1;
    }

    /**
     * The entry for one block, or null when there is nothing there the
     * Ruler may gather: no matching ResourceSource, soil, or a block inside
     * a building that is not one of the player's own farms (and even there,
     * only crops).
     */
    public static @Nullable Gather get(Level level, BlockPos pos, BlockState bs, Player player) {
        ResourceSource source = ResourceSources.getFromBlockState(bs);
        if (source == null)
            return null;
        if (source.resourceName == ResourceName.NONE)
            return null;
        if (!source.blockStateTest.test(bs))
            return null;

        // soil is tended, never smashed
        if (bs.getBlock() == Blocks.FARMLAND || bs.getBlock() == Blocks.SOUL_SAND)
            return null;

        boolean crop = isCrop(bs);

        // inside a building only crops on the player's own farm may be taken
        Building building = BuildingUtils.findBuilding(level.isClientSide(), pos);
        if (building != null) {
            // Ownership is matched by the player's display name, and a farm is any building whose
            // name contains " Farm".
            boolean ownFarm = building.name.contains(" Farm")
                    && building.ownerName.equals(player.getName().getString());
            if (!crop || !ownFarm)
                return null;
        }

        ItemStack held = player.getMainHandItem();
        int tier = Math.max(1, RulerGear.toolTier(held));
        Gather entry = switch (source.resourceName) {
            case WOOD -> {
                if ("Leaves".equals(source.name))
                    yield new Gather(source, LEAF_TICKS, false, 0);
                // Tier is at least 1 here, and LOG_TICKS holds five entries, so toolTier() must
                // stay at 5 or below or this index overflows.
                int ticks = LOG_TICKS[tier - 1];
                // without an axe a log takes three times the slowest axe time
                if (!held.is(ItemTags.AXES))
                    ticks = LOG_TICKS[0] * 3;
                yield new Gather(source, ticks, false, 0);
            }

            case ORE -> {
                int needed = oreTier(source);
                if (!held.is(ItemTags.PICKAXES))
                    yield new Gather(source, -1, false, Math.max(1, needed));
                if (tier < needed)
                    yield new Gather(source, -1, false, needed);
                // For example, resourceValue 10 with a tier 2 pick gives round(10 * 3 / 1.3) = 23
                // ticks. PICK_SPEED has five entries, the same range limit as LOG_TICKS.
                yield new Gather(source, Math.round(source.resourceValue * ORE_TICKS_PER_VALUE / PICK_SPEED[tier - 1]),
                        false, 0);
            }

            // Crops take 0 ticks. Other food takes a quarter of its normal gather time, never less
            // than 10 ticks.
            case FOOD -> new Gather(source, crop ? 0 : Math.max(10, source.ticksToGather / 4), crop, 0);

            default -> null;
        };
        return entry;
    }

    /** the dig speed that breaks the block in about the given ticks; an
     *  unbreakable block or non-positive ticks fall back to 1000. */
    public static float digSpeedFor(BlockState bs, Level level, BlockPos pos, int ticks) {
        float hardness = bs.getDestroySpeed(level, pos);
        // With the usual breaking rule of about 30 × hardness / speed ticks, this speed finishes
        // in the given ticks, e.g. hardness 2 at 60 ticks gives speed 1.
        return hardness <= 0 || ticks <= 0 ? 1000f : 30f * hardness / ticks;
    }
}
