// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** The host's blocks, each registered in BuiltInRegistries.BLOCK under minecraft:<name>. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().air()));
    public static final Block VOID_AIR = register("void_air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", solid(1.5f));
    public static final Block COBBLESTONE = register("cobblestone", solid(2f));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", solid(2f));
    /**
     * Minecraft gives stone bricks and their mossy, cracked and chiseled forms hardness 1.5, not
     * the 2.0 used for all four here.
     */
    public static final Block STONE_BRICKS = register("stone_bricks", solid(2.0f));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", solid(2.0f));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", solid(2.0f));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", solid(2.0f));
    /**
     * Granite, diorite, andesite and polished andesite have hardness 1.5 in Minecraft; this stub
     * gives each of them 2.0.
     */
    public static final Block GRANITE = register("granite", solid(2.0f));
    public static final Block DIORITE = register("diorite", solid(2.0f));
    public static final Block ANDESITE = register("andesite", solid(2.0f));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", solid(2.0f));
    public static final Block DEEPSLATE = register("deepslate", solid(3f));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", solid(3.5f));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", solid(3.5f));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", solid(3.5f));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", solid(3.5f));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", solid(3.5f));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", solid(3.5f));
    /**
     * Blackstone has hardness 1.5 in Minecraft, not 2.0 as here.
     */
    public static final Block BLACKSTONE = register("blackstone", solid(2.0f));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", solid(2.0f));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", solid(2.0f));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", solid(2.0f));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", solid(2.0f));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", solid(1.5f));
    public static final Block NETHERRACK = register("netherrack", solid(0.4f));
    public static final Block NETHER_BRICKS = register("nether_bricks", solid(2.0f));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", solid(0.8f));
    public static final Block QUARTZ_BLOCK = register("quartz_block", solid(0.8f));
    public static final Block SANDSTONE = register("sandstone", solid(0.8f));
    public static final Block BRICKS = register("bricks", solid(2.0f));
    public static final Block END_STONE = register("end_stone", solid(3f));
    public static final Block BASALT = register("basalt", solid(1.25f));
    public static final Block CALCITE = register("calcite", solid(0.75f));
    public static final Block TUFF = register("tuff", solid(1.5f));
    public static final Block BEDROCK = register("bedrock", solid(-1f, 3600000f));
    public static final Block OBSIDIAN = register("obsidian", solid(50f, 1200f));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().strength(50f, 1200f).lightLevel(10)));
    public static final Block COAL_ORE = register("coal_ore", solid(3.0f));
    public static final Block IRON_ORE = register("iron_ore", solid(3.0f));
    public static final Block GOLD_ORE = register("gold_ore", solid(3.0f));
    public static final Block DIAMOND_ORE = register("diamond_ore", solid(3.0f));
    public static final Block COPPER_ORE = register("copper_ore", solid(3.0f));
    public static final Block REDSTONE_ORE = register("redstone_ore", solid(3.0f));
    public static final Block LAPIS_ORE = register("lapis_ore", solid(3.0f));
    public static final Block EMERALD_ORE = register("emerald_ore", solid(3.0f));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", solid(4.5f));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", solid(4.5f));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", solid(4.5f));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", solid(4.5f));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", solid(3.0f));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", solid(3.0f));
    public static final Block GOLD_BLOCK = register("gold_block", solid(3.0f));
    public static final Block IRON_BLOCK = register("iron_block", solid(5.0f));
    public static final Block DIAMOND_BLOCK = register("diamond_block", solid(5.0f));
    public static final Block COAL_BLOCK = register("coal_block", solid(5.0f));
    /**
     * Grass block is a plain Block with no random ticks in this stub, whereas Minecraft's grass
     * block ticks randomly to spread onto dirt or turn back into it.
     */
    public static final Block GRASS_BLOCK = register("grass_block", solid(0.6f));
    public static final Block DIRT = register("dirt", solid(0.5f));
    public static final Block COARSE_DIRT = register("coarse_dirt", solid(0.5f));
    public static final Block PODZOL = register("podzol", solid(0.5f));
    public static final Block MUD = register("mud", solid(0.5f));
    public static final Block FARMLAND = register("farmland", new FarmlandBlock(Properties.of().strength(0.6f).randomTicks()));
    public static final Block SAND = register("sand", solid(0.5f));
    public static final Block RED_SAND = register("red_sand", solid(0.5f));
    public static final Block GRAVEL = register("gravel", solid(0.6f));
    public static final Block CLAY = register("clay", solid(0.6f));
    public static final Block SOUL_SAND = register("soul_sand", solid(0.5f));
    public static final Block SOUL_SOIL = register("soul_soil", solid(0.5f));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5f).lightLevel(3)));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5f).noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", solid(0.5f));
    public static final Block SNOW_BLOCK = register("snow_block", solid(0.2f));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().strength(0.1f)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()));
    /**
     * Slime block and TNT are plain blocks here, so nothing bounces off the slime and the TNT
     * cannot be lit, unlike Minecraft's own classes for them.
     */
    public static final Block SLIME_BLOCK = register("slime_block", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3f).lightLevel(15)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(Properties.of().strength(1f).lightLevel(15)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3f).lightLevel(15)));
    public static final Block BEACON = register("beacon", new Block(Properties.of().strength(3f).lightLevel(15).noOcclusion()));
    public static final Block LANTERN = register("lantern", new Block(Properties.of().strength(3.5f).lightLevel(15).noOcclusion()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(Properties.of().strength(3.5f).lightLevel(10).noOcclusion()));
    public static final Block TNT = register("tnt", new Block(Properties.of().instabreak()));
    public static final Block HAY_BLOCK = register("hay_block", solid(0.5f));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().strength(100f)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().strength(100f).lightLevel(15)));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().instabreak().noCollision().replaceable().lightLevel(15)));
    public static final Block SOUL_FIRE = register("soul_fire", new SoulFireBlock(Properties.of().instabreak().noCollision().replaceable().lightLevel(10)));
    public static final Block OAK_LOG = register("oak_log", solid(2f));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", solid(2f));
    public static final Block OAK_PLANKS = register("oak_planks", solid(2f));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block SPRUCE_LOG = register("spruce_log", solid(2f));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", solid(2f));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", solid(2f));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block SPRUCE_BUTTON = register("spruce_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block BIRCH_LOG = register("birch_log", solid(2f));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", solid(2f));
    public static final Block BIRCH_PLANKS = register("birch_planks", solid(2f));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block BIRCH_FENCE = register("birch_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block BIRCH_FENCE_GATE = register("birch_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block BIRCH_DOOR = register("birch_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block BIRCH_TRAPDOOR = register("birch_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block BIRCH_BUTTON = register("birch_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block JUNGLE_LOG = register("jungle_log", solid(2f));
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", solid(2f));
    public static final Block JUNGLE_PLANKS = register("jungle_planks", solid(2f));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block JUNGLE_FENCE = register("jungle_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block JUNGLE_FENCE_GATE = register("jungle_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block JUNGLE_DOOR = register("jungle_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block JUNGLE_TRAPDOOR = register("jungle_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block JUNGLE_BUTTON = register("jungle_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block ACACIA_LOG = register("acacia_log", solid(2f));
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", solid(2f));
    public static final Block ACACIA_PLANKS = register("acacia_planks", solid(2f));
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block ACACIA_FENCE = register("acacia_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block ACACIA_FENCE_GATE = register("acacia_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block ACACIA_DOOR = register("acacia_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block ACACIA_TRAPDOOR = register("acacia_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block ACACIA_BUTTON = register("acacia_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", solid(2f));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", solid(2f));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", solid(2f));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block DARK_OAK_FENCE_GATE = register("dark_oak_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block DARK_OAK_BUTTON = register("dark_oak_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block MANGROVE_LOG = register("mangrove_log", solid(2f));
    public static final Block STRIPPED_MANGROVE_LOG = register("stripped_mangrove_log", solid(2f));
    public static final Block MANGROVE_PLANKS = register("mangrove_planks", solid(2f));
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block MANGROVE_FENCE = register("mangrove_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block MANGROVE_FENCE_GATE = register("mangrove_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block MANGROVE_DOOR = register("mangrove_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block MANGROVE_TRAPDOOR = register("mangrove_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block MANGROVE_BUTTON = register("mangrove_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block CHERRY_LOG = register("cherry_log", solid(2f));
    public static final Block STRIPPED_CHERRY_LOG = register("stripped_cherry_log", solid(2f));
    public static final Block CHERRY_PLANKS = register("cherry_planks", solid(2f));
    public static final Block CHERRY_LEAVES = register("cherry_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block CHERRY_FENCE = register("cherry_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block CHERRY_FENCE_GATE = register("cherry_fence_gate", new FenceGateBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block CHERRY_DOOR = register("cherry_door", new DoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block CHERRY_TRAPDOOR = register("cherry_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).noOcclusion()));
    public static final Block CHERRY_BUTTON = register("cherry_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block OAK_WOOD = register("oak_wood", solid(2f));
    public static final Block SPRUCE_WOOD = register("spruce_wood", solid(2f));
    public static final Block BIRCH_WOOD = register("birch_wood", solid(2f));
    public static final Block JUNGLE_WOOD = register("jungle_wood", solid(2f));
    public static final Block ACACIA_WOOD = register("acacia_wood", solid(2f));
    public static final Block DARK_OAK_WOOD = register("dark_oak_wood", solid(2f));
    public static final Block MANGROVE_WOOD = register("mangrove_wood", solid(2f));
    public static final Block CHERRY_WOOD = register("cherry_wood", solid(2f));
    public static final Block CRIMSON_STEM = register("crimson_stem", solid(2f));
    public static final Block STRIPPED_CRIMSON_STEM = register("stripped_crimson_stem", solid(2f));
    public static final Block CRIMSON_PLANKS = register("crimson_planks", solid(2f));
    public static final Block CRIMSON_FENCE = register("crimson_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block WARPED_STEM = register("warped_stem", solid(2f));
    public static final Block STRIPPED_WARPED_STEM = register("stripped_warped_stem", solid(2f));
    public static final Block WARPED_PLANKS = register("warped_planks", solid(2f));
    public static final Block WARPED_FENCE = register("warped_fence", new FenceBlock(Properties.of().strength(2f).noOcclusion()));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock(Properties.of().strength(5f).noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(Properties.of().strength(5f).noOcclusion()));
    public static final Block LADDER = register("ladder", new LadderBlock(Properties.of().strength(0.4f)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().strength(0.5f)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(Properties.of().strength(0.5f)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block FERN = register("fern", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block DANDELION = register("dandelion", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block POPPY = register("poppy", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block DEAD_BUSH = register("dead_bush", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block LARGE_FERN = register("large_fern", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block SEAGRASS = register("seagrass", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block BLUE_ORCHID = register("blue_orchid", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block ALLIUM = register("allium", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block RED_MUSHROOM = register("red_mushroom", new BushBlock(Properties.of().instabreak().noCollision().replaceable()));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(Properties.of().instabreak().noCollision().randomTicks()));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", new CropBlock(Properties.of().instabreak().noCollision().randomTicks()));
    public static final Block MELON_STEM = register("melon_stem", new CropBlock(Properties.of().instabreak().noCollision().randomTicks()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", solid(0.5f));
    public static final Block MYCELIUM = register("mycelium", solid(0.6f));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().instabreak().noCollision().randomTicks()));
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().instabreak().noCollision().randomTicks()));
    public static final Block POTATOES = register("potatoes", new CropBlock(Properties.of().instabreak().noCollision().randomTicks()));
    public static final Block NETHER_WART = register("nether_wart", new NetherWartBlock(Properties.of().instabreak().noCollision().randomTicks()));
    /**
     * Crafting table and chest are plain blocks in this stub, with no menu and no storage, unlike
     * Minecraft, where each has its own block class.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", solid(2.5f));
    public static final Block CHEST = register("chest", new Block(Properties.of().strength(2.5f).noOcclusion()));
    public static final Block WHITE_WOOL = register("white_wool", solid(0.8f));
    public static final Block TORCH = register("torch", new Block(Properties.of().instabreak().noCollision().lightLevel(14)));
    public static final Dyed STAINED_GLASS = new Dyed("stained_glass", 0.3f);
    public static final Dyed WOOL = new Dyed("wool", 0.8f);
    public static final Dyed CONCRETE = new Dyed("concrete", 1.8f);

    static { FireBlock.bootStrap(); }

    private static Block solid(float hardness) { return new Block(Properties.of().strength(hardness)); }
    private static Block solid(float hardness, float resistance) { return new Block(Properties.of().strength(hardness, resistance)); }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    /** One block per dye colour, e.g. STAINED_GLASS.pick(DyeColor.RED) is minecraft:red_stained_glass. */
    public static final class Dyed {
        private final String suffix;
        private final float hardness;
        private final Map<String, Block> byColour = new ConcurrentHashMap<>();

        Dyed(String suffix, float hardness) { this.suffix = suffix; this.hardness = hardness; }

        /**
         * Each colour's block is registered lazily, on the first pick for that colour, and later
         * calls return the cached block; in Minecraft all coloured blocks are registered at
         * startup and the block registry is then frozen, so a late registration like this would
         * throw there.
         */
        public Block pick(DyeColor colour) {
            String c = String.valueOf(colour).toLowerCase(Locale.ROOT);
            return byColour.computeIfAbsent(c, k -> {
                Identifier id = Identifier.withDefaultNamespace(k + "_" + suffix);
                // The null check assumes the stub registry gives null for an unknown id;
                // Minecraft's block registry is a defaulted one and returns air instead, so this
                // branch would never register there.
                Block existing = BuiltInRegistries.BLOCK.getValue(id);
                return existing != null ? existing : register(k + "_" + suffix, new Block(Properties.of().strength(hardness)));
            });
        }
    }
}
