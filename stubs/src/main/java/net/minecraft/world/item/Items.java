// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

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
    /**
     * Armour here takes its material's tool durability. The game gives armour its own durability,
     * different for each slot: iron boots get 195 and an iron chestplate 240, not 250.
     */
    private static Item armor(String name, int durability, EquipmentSlot slot, int points, float toughness) {
        return item(name, new Item.Properties().durability(durability).armor(slot, points, toughness));
    }

    public static final Item AIR = block("AIR");
    public static final Item ARROW = item("ARROW");
    public static final Item BELL = block("BELL");
    public static final Item BOW = tool("BOW", 384);
    public static final Item CHAINMAIL_BOOTS = armor("CHAINMAIL_BOOTS", 131, EquipmentSlot.FEET, 1, 0F);
    public static final Item CHAINMAIL_CHESTPLATE = armor("CHAINMAIL_CHESTPLATE", 131, EquipmentSlot.CHEST, 5, 0F);
    public static final Item CHAINMAIL_HELMET = armor("CHAINMAIL_HELMET", 131, EquipmentSlot.HEAD, 2, 0F);
    public static final Item CHAINMAIL_LEGGINGS = armor("CHAINMAIL_LEGGINGS", 131, EquipmentSlot.LEGS, 4, 0F);
    public static final Item COAL = item("COAL");
    public static final Item DARK_OAK_PLANKS = block("DARK_OAK_PLANKS");
    public static final Item DIAMOND_AXE = tool("DIAMOND_AXE", 1561);
    public static final Item DIAMOND_BOOTS = armor("DIAMOND_BOOTS", 1561, EquipmentSlot.FEET, 3, 2F);
    public static final Item DIAMOND_CHESTPLATE = armor("DIAMOND_CHESTPLATE", 1561, EquipmentSlot.CHEST, 8, 2F);
    public static final Item DIAMOND_HELMET = armor("DIAMOND_HELMET", 1561, EquipmentSlot.HEAD, 3, 2F);
    public static final Item DIAMOND_HORSE_ARMOR = item("DIAMOND_HORSE_ARMOR", new Item.Properties().stacksTo(1).armor(EquipmentSlot.BODY, 11, 0F));
    public static final Item DIAMOND_LEGGINGS = armor("DIAMOND_LEGGINGS", 1561, EquipmentSlot.LEGS, 6, 2F);
    public static final Item DIAMOND_PICKAXE = tool("DIAMOND_PICKAXE", 1561);
    public static final Item DIAMOND_SWORD = tool("DIAMOND_SWORD", 1561);
    public static final Item DIRT = block("DIRT");
    public static final Item FEATHER = item("FEATHER");
    public static final Item FIREWORK_ROCKET = item("FIREWORK_ROCKET");
    public static final Item GOAT_HORN = item("GOAT_HORN", new Item.Properties().stacksTo(1));
    public static final Item GOLD_NUGGET = item("GOLD_NUGGET");
    public static final Item IRON_AXE = tool("IRON_AXE", 250);
    public static final Item IRON_BOOTS = armor("IRON_BOOTS", 250, EquipmentSlot.FEET, 2, 0F);
    public static final Item IRON_CHESTPLATE = armor("IRON_CHESTPLATE", 250, EquipmentSlot.CHEST, 6, 0F);
    public static final Item IRON_HELMET = armor("IRON_HELMET", 250, EquipmentSlot.HEAD, 2, 0F);
    public static final Item IRON_HORSE_ARMOR = item("IRON_HORSE_ARMOR", new Item.Properties().stacksTo(1).armor(EquipmentSlot.BODY, 5, 0F));
    public static final Item IRON_LEGGINGS = armor("IRON_LEGGINGS", 250, EquipmentSlot.LEGS, 5, 0F);
    public static final Item IRON_PICKAXE = tool("IRON_PICKAXE", 250);
    public static final Item IRON_SWORD = tool("IRON_SWORD", 250);
    public static final Item LEATHER_BOOTS = armor("LEATHER_BOOTS", 59, EquipmentSlot.FEET, 1, 0F);
    public static final Item LEATHER_CHESTPLATE = armor("LEATHER_CHESTPLATE", 59, EquipmentSlot.CHEST, 3, 0F);
    public static final Item LEATHER_HELMET = armor("LEATHER_HELMET", 59, EquipmentSlot.HEAD, 1, 0F);
    public static final Item LEATHER_HORSE_ARMOR = item("LEATHER_HORSE_ARMOR", new Item.Properties().stacksTo(1).armor(EquipmentSlot.BODY, 3, 0F));
    public static final Item LEATHER_LEGGINGS = armor("LEATHER_LEGGINGS", 59, EquipmentSlot.LEGS, 2, 0F);
    public static final Item NETHERITE_AXE = tool("NETHERITE_AXE", 2031);
    public static final Item NETHERITE_BOOTS = armor("NETHERITE_BOOTS", 2031, EquipmentSlot.FEET, 3, 3F);
    public static final Item NETHERITE_CHESTPLATE = armor("NETHERITE_CHESTPLATE", 2031, EquipmentSlot.CHEST, 8, 3F);
    public static final Item NETHERITE_HELMET = armor("NETHERITE_HELMET", 2031, EquipmentSlot.HEAD, 3, 3F);
    public static final Item NETHERITE_LEGGINGS = armor("NETHERITE_LEGGINGS", 2031, EquipmentSlot.LEGS, 6, 3F);
    public static final Item NETHERITE_PICKAXE = tool("NETHERITE_PICKAXE", 2031);
    public static final Item NETHERITE_SWORD = tool("NETHERITE_SWORD", 2031);
    public static final Item OAK_LEAVES = block("OAK_LEAVES");
    public static final Item OAK_LOG = block("OAK_LOG");
    public static final Item RAW_GOLD = item("RAW_GOLD");
    public static final Item RAW_IRON = item("RAW_IRON");
    public static final Item SADDLE = item("SADDLE", new Item.Properties().stacksTo(1));
    /**
     * The game's shield has 336 durability, not 384.
     */
    public static final Item SHIELD = tool("SHIELD", 384);
    public static final Item STONE_AXE = tool("STONE_AXE", 131);
    public static final Item STONE_PICKAXE = tool("STONE_PICKAXE", 131);
    public static final Item STONE_SWORD = tool("STONE_SWORD", 131);
    public static final Item WHEAT = item("WHEAT");
    public static final Item WOODEN_AXE = tool("WOODEN_AXE", 59);
    public static final Item WOODEN_PICKAXE = tool("WOODEN_PICKAXE", 59);
    public static final Item WOODEN_SWORD = tool("WOODEN_SWORD", 59);
    /**
     * Written books stack to 1 here, while the game lets them stack to 16.
     */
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
    /**
     * This is a plain item here, so useOn does nothing, while the game's nether wart item places
     * the nether wart crop.
     */
    public static final Item NETHER_WART = item("NETHER_WART");
    public static final Item OBSIDIAN = block("OBSIDIAN");
    public static final Item ROTTEN_FLESH = item("ROTTEN_FLESH");
    /**
     * This is a plain item here, so useOn does nothing, while the game's skull item places a skull
     * block.
     */
    public static final Item SKELETON_SKULL = item("SKELETON_SKULL");
    public static final Item SLIME_BALL = item("SLIME_BALL");
    public static final Item SLIME_BLOCK = block("SLIME_BLOCK");
    public static final Item SOUL_SAND = block("SOUL_SAND");
}
