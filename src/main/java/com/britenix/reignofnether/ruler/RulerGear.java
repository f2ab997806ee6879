package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.resources.ResourceCost;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.jspecify.annotations.Nullable;

/**
 * Ruler kit gear: tiered tools, armor and bow, plus the ruler's dirt blocks.
 *
 * <p>Every kit item is unbreakable, gets a translated custom name and carries a {@code ronRulerKit}
 * custom-data tag naming its kind.</p>
 */
public class RulerGear {

    /**
     * Every tier array must hold MAX_TIER entries, and each cost table must hold MAX_TIER - 1.
     */
    public static final int MAX_TIER = 5;
    public static final String TAG_KIT = "ronRulerKit";
    /** TAG_KIT value marking the ruler's dirt blocks. */
    public static final String KIND_DIRT = "DIRT";

    /**
     * Enum names become TAG_KIT values and translation keys, so renaming a constant changes both.
     */
    public enum Slot { SWORD, PICKAXE, AXE, ARMOR, BOW }

    /** tier 1..5 -> the item at index tier-1 (tier 1 = wooden). */
    private static final Item[] SWORDS =
            {Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD};
    private static final Item[] PICKAXES =
            {Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE};
    private static final Item[] AXES =
            {Items.WOODEN_AXE, Items.STONE_AXE, Items.IRON_AXE, Items.DIAMOND_AXE, Items.NETHERITE_AXE};

    /** Armor set per tier: {helmet, chestplate, leggings, boots}. */
    private static final Item[][] ARMOR = {
            {Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS},
            {Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE, Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS},
            {Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS},
            {Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS},
            {Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS}
    };
    /**
     * The order must match the columns of ARMOR, since piece i is worn in slot i.
     */
    public static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Cost to upgrade a tool or bow to tier k (index k-2 = tier 2..5). */
    private static final ResourceCost[] TOOL_COSTS = {
            ResourceCost.Building(  0,   80,   60,  0),   // -> 2
            ResourceCost.Building( 50,  150,  250,  0),   // -> 3
            ResourceCost.Building(150,  300,  600,  0),   // -> 4
            ResourceCost.Building(300,  500, 1000,  0),   // -> 5
    };
    /** Cost to upgrade armor to the tier-k set (index k-2 = tier 2..5). */
    private static final ResourceCost[] ARMOR_COSTS = {
            ResourceCost.Building( 50,  100,  150,  0),   // -> 2
            ResourceCost.Building(100,  200,  400,  0),   // -> 3
            ResourceCost.Building(250,  400,  900,  0),   // -> 4
            ResourceCost.Building(500,  700, 1500,  0),   // -> 5
    };

    /**
     * Cost to move {@code slot} from {@code toTier - 1} to {@code toTier}, or {@code null} if out of range.
     */
    public static @Nullable ResourceCost getCost(Slot slot, int toTier) {
        // Tier 1 is the starting tier and has no upgrade cost, so only targets 2..5 map into the
        // four-entry tables. Example: a tool to tier 3 reads index 1, Building(50, 150, 250, 0).
        if (toTier < 2 || toTier > MAX_TIER) return null;
        ResourceCost[] table = (slot == Slot.ARMOR) ? ARMOR_COSTS : TOOL_COSTS;
        return table[toTier - 2];
    }

    /**
     * Icon item for a slot at a tier (tier is clamped to 1..5).
     */
    public static Item getIcon(Slot slot, int tier) {
        // Out-of-range tiers clamp rather than throw: tier 0 gives the wooden item (index 0) and
        // tier 9 gives netherite (index 4). BOW ignores the tier entirely.
        int idx = Math.max(1, Math.min(MAX_TIER, tier)) - 1;
        return switch (slot) {
            case SWORD -> SWORDS[idx];
            case PICKAXE -> PICKAXES[idx];
            case AXE -> AXES[idx];
            case ARMOR -> ARMOR[idx][1]; // chestplate as the armor icon
            case BOW -> Items.BOW;
        };
    }

    public static Component slotName(Slot slot) {
        return Component.translatable("ruler.reignofnether.slot." + slot.name().toLowerCase());
    }

    public static Component tierName(Slot slot, int tier) {
        // Sword, pickaxe and axe share one key set, e.g. "ruler.reignofnether.tier.tool.3".
        String mat = (slot == Slot.ARMOR) ? "armor" : (slot == Slot.BOW) ? "bow" : "tool";
        return Component.translatable("ruler.reignofnether.tier." + mat + "." + Math.max(1, Math.min(MAX_TIER, tier)));
    }

    /** Tags a kit stack: unbreakable, the ronRulerKit marker and a translated custom name. */
    private static ItemStack tag(ItemStack stack, String tagValue) {
        stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(TAG_KIT, tagValue));
        // Italic is turned off because custom names otherwise render in italics.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(
                "ruler.reignofnether.item." + tagValue.toLowerCase())
                .withStyle(s -> s.withItalic(false).withColor(0xF2C94C)));
        return stack;
    }

    /** A tier-{@code tier} tool/bow for a slot. */
    public static ItemStack makeTool(Slot slot, int tier) {
        // The tag value is the enum name, e.g. "SWORD", which also selects the name key
        // "ruler.reignofnether.item.sword".
        ItemStack stack = tag(new ItemStack(getIcon(slot, tier)), slot.name());
        // This check uses the unclamped tier, and every bow tier shares the same item, so the
        // glint is the only visible difference between bow tiers.
        if (slot == Slot.BOW && tier >= 3) {
            // enchantment glint on bows of tier 3 and up
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return stack;
    }

    /** True for a kit-tagged bow. */
    public static boolean isKitBow(ItemStack stack) {
        return isKit(stack) && stack.is(Items.BOW);
    }

    /** One piece of the tier-{@code tier} armor set (0=helmet,1=chest,2=legs,3=boots), tagged ARMOR. */
    public static ItemStack makeArmor(int tier, int piece) {
        int idx = Math.max(1, Math.min(MAX_TIER, tier)) - 1;
        // Only the tier is clamped; a piece outside 0..3 throws ArrayIndexOutOfBoundsException.
        // Piece i belongs in ARMOR_SLOTS[i].
        return tag(new ItemStack(ARMOR[idx][piece]), Slot.ARMOR.name());
    }

    /**
     * A stack of {@code count} dirt blocks tagged {@link #TAG_KIT} = {@link #KIND_DIRT}, with two
     * lines of lore.
     */
    public static ItemStack makeDirt(int count) {
        ItemStack stack = tag(new ItemStack(Items.DIRT, count), KIND_DIRT);
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("ruler.reignofnether.item.dirt.lore1")
                        .withStyle(s -> s.withItalic(false).withColor(0xA8A8A8)),
                Component.translatable("ruler.reignofnether.item.dirt.lore2")
                        .withStyle(s -> s.withItalic(false).withColor(0xA8A8A8)))));
        return stack;
    }

    /** True for any item carrying the {@link #TAG_KIT} custom-data marker. */
    public static boolean isKit(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Only the key's presence is checked, not its value, so any kind counts as kit.
        return cd != null && cd.copyTag().contains(TAG_KIT);
    }

    /** True for kit-tagged dirt. */
    public static boolean isKitDirt(ItemStack stack) {
        return isKit(stack) && stack.is(Items.DIRT);
    }

    /**
     * Vanilla material tier of a tool ({@code 2} stone, {@code 3} iron, {@code 4} diamond,
     * {@code 5} netherite, {@code 1} any other material), or {@code 0} if not a tool. Based on the
     * registry path prefix.
     */
    public static int toolTier(ItemStack stack) {
        // Tool tags are checked first so that non-tools such as iron ingots return 0 rather than a
        // prefix tier.
        boolean tool = stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES) || stack.is(ItemTags.PICKAXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
        if (!tool) return 0;
        // Only the path is read, so an item from another namespace is ranked by its prefix alone.
        String p = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (p.startsWith("netherite_")) return 5;
        if (p.startsWith("diamond_")) return 4;
        if (p.startsWith("iron_")) return 3;
        if (p.startsWith("stone_")) return 2;
        return 1; // wooden, golden and any other material
    }
}
