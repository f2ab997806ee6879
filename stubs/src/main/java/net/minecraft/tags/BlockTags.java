// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.tags;

import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * These tags are fixed rules on the block id's path, while the game reads its tags from data pack
 * tag files, so the two can differ. For example, ender_chest passes the axe rule through "chest",
 * yet the game mines it with a pickaxe.
 */
public final class BlockTags {
    private BlockTags() {}
    private static Predicate<Identifier> path(Predicate<String> p) { return id -> p.test(id.getPath()); }
    private static boolean any(String s, String... parts) { for (String p : parts) if (s.contains(p)) return true; return false; }

    public static final TagKey<Block> LOGS = TagKey.withRule(Registries.BLOCK, "logs", path(s ->
            s.endsWith("_log") || s.endsWith("_wood") || s.endsWith("_stem") || s.endsWith("_hyphae")));
    public static final TagKey<Block> LEAVES = TagKey.withRule(Registries.BLOCK, "leaves", path(s -> s.endsWith("_leaves")));
    public static final TagKey<Block> PLANKS = TagKey.withRule(Registries.BLOCK, "planks", path(s -> s.endsWith("_planks")));
    public static final TagKey<Block> MINEABLE_WITH_AXE = TagKey.withRule(Registries.BLOCK, "mineable/axe", path(s ->
            any(s, "_log", "_wood", "_stem", "_hyphae", "planks", "fence", "door", "sign", "chest", "crafting_table",
                    "bookshelf", "barrel", "ladder", "pumpkin", "melon", "campfire", "bamboo", "scaffolding", "composter", "note_block")
                    && !any(s, "iron_")));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagKey.withRule(Registries.BLOCK, "mineable/pickaxe", path(s ->
            any(s, "stone", "ore", "cobble", "brick", "deepslate", "andesite", "diorite", "granite", "tuff", "basalt",
                    "blackstone", "obsidian", "netherrack", "iron_", "gold_block", "diamond_block", "emerald_block",
                    "furnace", "anvil", "bell", "terracotta", "concrete", "prismarine", "quartz", "sandstone", "calcite",
                    "amethyst", "copper", "rail", "cauldron", "lantern", "chain")
                    && !any(s, "redstone_wire", "_button_wood")));
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = TagKey.withRule(Registries.BLOCK, "mineable/shovel", path(s ->
            any(s, "dirt", "grass_block", "sand", "gravel", "clay", "mud", "podzol", "mycelium", "snow", "farmland", "soul_soil", "dirt_path")
                    && !any(s, "sandstone")));
}
