/*
 * Maps Minecraft blocks and items to the resource kinds that workers gather. Each source's block
 * test matches on the block's registry path. getFromBlock tries the sources in ALL in order and
 * caches, per block, the first match or a private no-source marker; the state and position lookups
 * just pass the block on. getFromItem searches the same list by carried item, and canWorkAt
 * combines the lookup with a check of the neighbouring blocks.
 */
package com.britenix.reignofnether.resources;

import com.britenix.reignofnether.compat.Material;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Every gatherable block kind, and lookups from a block, block state, position or carried item. */
public class ResourceSources {

    // Sources sharing an item share its value, so carried items are worth what was gathered.
    public static final ResourceSource FARMLAND = new ResourceSource("Farmland", ResourceName.FOOD, 300, 20,
            List.of(Items.WHEAT), b -> is(b, "farmland", "soul_sand"), bs -> true);
    /**
     * FARMLAND, CROPS and FORAGE all give wheat, so getFromItem on wheat always answers FARMLAND,
     * the first of them in ALL.
     */
    public static final ResourceSource CROPS = new ResourceSource("Crops", ResourceName.FOOD, 300, 20,
            List.of(Items.WHEAT), b -> b instanceof CropBlock || b instanceof NetherWartBlock, bs -> true);
    public static final ResourceSource FORAGE = new ResourceSource("Forage", ResourceName.FOOD, 200, 20,
            List.of(Items.WHEAT), b -> is(b, "melon", "pumpkin", "sweet_berry_bush"), bs -> true);

    /**
     * The log and leaf tests look at the block's default state, so the result depends only on the
     * block and can be cached per block.
     */
    public static final ResourceSource LOGS = new ResourceSource("Logs", ResourceName.WOOD, 100, 5,
            List.of(Items.OAK_LOG), b -> BlockUtils.isLogBlock(b.defaultBlockState()), bs -> true);
    public static final ResourceSource LEAVES = new ResourceSource("Leaves", ResourceName.WOOD, 20, 1,
            List.of(Items.OAK_LEAVES), b -> BlockUtils.isLeafBlock(b.defaultBlockState()), bs -> true);

    /**
     * isOre matches substrings: deepslate_copper_ore is tier 1 through copper, and
     * nether_quartz_ore through quartz.
     */
    public static final ResourceSource ORE_TIER_1 = new ResourceSource("Tier 1 Ores", ResourceName.ORE, 200, 10,
            List.of(Items.COAL), b -> isOre(b, "coal", "copper", "quartz", "nether_gold"), bs -> true);
    public static final ResourceSource ORE_TIER_2 = new ResourceSource("Tier 2 Ores", ResourceName.ORE, 250, 20,
            List.of(Items.RAW_IRON), b -> isOre(b, "iron", "lapis", "redstone"), bs -> true);
    public static final ResourceSource ORE_TIER_3 = new ResourceSource("Tier 3 Ores", ResourceName.ORE, 300, 30,
            List.of(Items.RAW_GOLD), b -> isOre(b, "gold", "diamond", "emerald"), bs -> true);

    // first match wins: nether gold is tier 1 before plain gold is tier 3
    public static final List<ResourceSource> ALL = List.of(FARMLAND, CROPS, FORAGE, LOGS, LEAVES,
            ORE_TIER_1, ORE_TIER_2, ORE_TIER_3);

    /** What a block face may be open to for a worker to reach the block. */
    public static final List<Material> CLEAR_MATERIALS = List.of(Material.AIR, Material.WATER,
            Material.LEAVES, Material.PLANT, Material.REPLACEABLE_PLANT);

    // the scans ask per block, so each block's source is looked up once
    private static final ResourceSource NO_SOURCE = new ResourceSource("None", ResourceName.NONE, 0, 0,
            List.of(), b -> false, bs -> false);
    /**
     * A ConcurrentHashMap cannot store null values, so blocks with no source are cached as
     * NO_SOURCE and turned back into null by getFromBlock.
     */
    private static final Map<Block, ResourceSource> byBlock = new ConcurrentHashMap<>();

    /**
     * Compares against the whole path, so only blocks whose path is exactly one of the given names
     * count.
     */
    private static boolean is(Block block, String... paths) {
        String path = BlockUtils.getPath(block);
        for (String p : paths)
            if (path.equals(p))
                return true;
        return false;
    }

    /**
     * The path must end in _ore and contain one of the kinds: deepslate_iron_ore passes for iron,
     * while raw_iron_block fails the suffix test.
     */
    private static boolean isOre(Block block, String... kinds) {
        String path = BlockUtils.getPath(block);
        if (!path.endsWith("_ore"))
            return false;
        for (String kind : kinds)
            if (path.contains(kind))
                return true;
        return false;
    }

    public static @Nullable ResourceSource getFromBlock(Block block) {
        ResourceSource source = byBlock.computeIfAbsent(block, b -> {
            for (ResourceSource s : ALL)
                if (s.blockTest.test(b))
                    return s;
            return NO_SOURCE;
        });
        return source == NO_SOURCE ? null : source;
    }

    /**
     * Only the block is consulted; blockStateTest is not checked here.
     */
    public static @Nullable ResourceSource getFromBlockState(BlockState bs) {
        return getFromBlock(bs.getBlock());
    }

    public static @Nullable ResourceSource getFromBlockPos(BlockPos pos, Level level) {
        return getFromBlockState(level.getBlockState(pos));
    }

    /**
     * Linear scan in ALL order, with no caching; returns null for an item that no source lists.
     */
    public static @Nullable ResourceSource getFromItem(Item item) {
        for (ResourceSource s : ALL)
            if (s.items.contains(item))
                return s;
        return null;
    }

    /** Animals a worker may hunt for food; units never count. */
    public static boolean isHuntableAnimal(@Nullable LivingEntity entity) {
        // instanceof is false for null, so a null entity is simply not huntable.
        return entity instanceof Animal && !(entity instanceof Unit) && entity.isAlive();
    }

    /** A worker can gather the block at pos: it is of the resource and has an open face above or at a side. */
    public static boolean canWorkAt(ServerLevel level, BlockPos pos, ResourceName res) {
        // Unloaded positions count as unworkable, and the method returns before reading any block
        // state there.
        if (!level.isLoaded(pos))
            return false;
        ResourceSource source = getFromBlockState(level.getBlockState(pos));
        if (source == null || source.resourceName != res)
            return false;
        // Only the block above and the four sides are tried, not the one below. A log with air
        // only beneath it fails, while one with water beside it passes.
        for (BlockPos adj : new BlockPos[] { pos.above(), pos.north(), pos.south(), pos.east(), pos.west() })
            if (CLEAR_MATERIALS.contains(Material.of(level.getBlockState(adj))))
                return true;
        return false;
    }
}
