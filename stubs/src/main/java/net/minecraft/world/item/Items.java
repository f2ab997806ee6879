// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The host's items the mod names, registered under minecraft:<lower-case name>. */
public final class Items {
    private Items() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name.toLowerCase(Locale.ROOT)), item);
    }
    private static Item item(String name) { return item(name, new Item.Properties()); }
    private static Item item(String name, Item.Properties p) { return register(name, new Item(p)); }
    /** A block item whose block has the same id (looked up when first placed). */
    private static Item block(String name) {
        return register(name, new BlockItem(Identifier.withDefaultNamespace(name.toLowerCase(Locale.ROOT)), new Item.Properties()));
    }
    private static Item tool(String name, int durability) { return item(name, new Item.Properties().durability(durability)); }

    public static final Item AIR = block("AIR");
    public static final Item ARROW = item("ARROW");
    public static final Item BELL = block("BELL");
    public static final Item BOW = tool("BOW", 384);
    public static final Item CHAINMAIL_BOOTS = tool("CHAINMAIL_BOOTS", 131);
    public static final Item CHAINMAIL_CHESTPLATE = tool("CHAINMAIL_CHESTPLATE", 131);
    public static final Item CHAINMAIL_HELMET = tool("CHAINMAIL_HELMET", 131);
    public static final Item CHAINMAIL_LEGGINGS = tool("CHAINMAIL_LEGGINGS", 131);
    public static final Item COAL = item("COAL");
    public static final Item DARK_OAK_PLANKS = block("DARK_OAK_PLANKS");
    public static final Item DIAMOND_AXE = tool("DIAMOND_AXE", 1561);
    public static final Item DIAMOND_BOOTS = tool("DIAMOND_BOOTS", 1561);
    public static final Item DIAMOND_CHESTPLATE = tool("DIAMOND_CHESTPLATE", 1561);
    public static final Item DIAMOND_HELMET = tool("DIAMOND_HELMET", 1561);
    public static final Item DIAMOND_HORSE_ARMOR = item("DIAMOND_HORSE_ARMOR", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_LEGGINGS = tool("DIAMOND_LEGGINGS", 1561);
    public static final Item DIAMOND_PICKAXE = tool("DIAMOND_PICKAXE", 1561);
    public static final Item DIAMOND_SWORD = tool("DIAMOND_SWORD", 1561);
    public static final Item DIRT = block("DIRT");
    public static final Item FEATHER = item("FEATHER");
    public static final Item FIREWORK_ROCKET = item("FIREWORK_ROCKET");
    public static final Item GOAT_HORN = item("GOAT_HORN", new Item.Properties().stacksTo(1));
    public static final Item GOLD_NUGGET = item("GOLD_NUGGET");
    public static final Item IRON_AXE = tool("IRON_AXE", 250);
    public static final Item IRON_BOOTS = tool("IRON_BOOTS", 250);
    public static final Item IRON_CHESTPLATE = tool("IRON_CHESTPLATE", 250);
    public static final Item IRON_HELMET = tool("IRON_HELMET", 250);
    public static final Item IRON_HORSE_ARMOR = item("IRON_HORSE_ARMOR", new Item.Properties().stacksTo(1));
    public static final Item IRON_LEGGINGS = tool("IRON_LEGGINGS", 250);
    public static final Item IRON_PICKAXE = tool("IRON_PICKAXE", 250);
    public static final Item IRON_SWORD = tool("IRON_SWORD", 250);
    public static final Item LEATHER_BOOTS = tool("LEATHER_BOOTS", 59);
    public static final Item LEATHER_CHESTPLATE = tool("LEATHER_CHESTPLATE", 59);
    public static final Item LEATHER_HELMET = tool("LEATHER_HELMET", 59);
    public static final Item LEATHER_HORSE_ARMOR = item("LEATHER_HORSE_ARMOR", new Item.Properties().stacksTo(1));
    public static final Item LEATHER_LEGGINGS = tool("LEATHER_LEGGINGS", 59);
    public static final Item NETHERITE_AXE = tool("NETHERITE_AXE", 2031);
    public static final Item NETHERITE_BOOTS = tool("NETHERITE_BOOTS", 2031);
    public static final Item NETHERITE_CHESTPLATE = tool("NETHERITE_CHESTPLATE", 2031);
    public static final Item NETHERITE_HELMET = tool("NETHERITE_HELMET", 2031);
    public static final Item NETHERITE_LEGGINGS = tool("NETHERITE_LEGGINGS", 2031);
    public static final Item NETHERITE_PICKAXE = tool("NETHERITE_PICKAXE", 2031);
    public static final Item NETHERITE_SWORD = tool("NETHERITE_SWORD", 2031);
    public static final Item OAK_LEAVES = block("OAK_LEAVES");
    public static final Item OAK_LOG = block("OAK_LOG");
    public static final Item RAW_GOLD = item("RAW_GOLD");
    public static final Item RAW_IRON = item("RAW_IRON");
    public static final Item SADDLE = item("SADDLE", new Item.Properties().stacksTo(1));
    public static final Item SHIELD = tool("SHIELD", 384);
    public static final Item STONE_AXE = tool("STONE_AXE", 131);
    public static final Item STONE_PICKAXE = tool("STONE_PICKAXE", 131);
    public static final Item STONE_SWORD = tool("STONE_SWORD", 131);
    public static final Item WHEAT = item("WHEAT");
    public static final Item WOODEN_AXE = tool("WOODEN_AXE", 59);
    public static final Item WOODEN_PICKAXE = tool("WOODEN_PICKAXE", 59);
    public static final Item WOODEN_SWORD = tool("WOODEN_SWORD", 59);
    public static final Item WRITTEN_BOOK = item("WRITTEN_BOOK", new Item.Properties().stacksTo(1));
    public static final Item AMETHYST_SHARD = item("AMETHYST_SHARD");
    public static final Item BONE = item("BONE");
    public static final Item BOOK = item("BOOK");
    public static final Item BREAD = item("BREAD");
    public static final Item EMERALD = item("EMERALD");
    public static final Item ENCHANTED_BOOK = item("ENCHANTED_BOOK", new Item.Properties().stacksTo(1));
    public static final Item GLOWSTONE_DUST = item("GLOWSTONE_DUST");
    public static final Item GOLD_INGOT = item("GOLD_INGOT");
    public static final Item GOLDEN_AXE = tool("GOLDEN_AXE", 32);
    public static final Item GOLDEN_SWORD = tool("GOLDEN_SWORD", 32);
    public static final Item IRON_BLOCK = block("IRON_BLOCK");
    public static final Item IRON_INGOT = item("IRON_INGOT");
    public static final Item NETHER_WART = item("NETHER_WART");
    public static final Item OBSIDIAN = block("OBSIDIAN");
    public static final Item ROTTEN_FLESH = item("ROTTEN_FLESH");
    public static final Item SKELETON_SKULL = item("SKELETON_SKULL");
    public static final Item SLIME_BALL = item("SLIME_BALL");
    public static final Item SLIME_BLOCK = block("SLIME_BLOCK");
    public static final Item SOUL_SAND = block("SOUL_SAND");
}
