// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.context.UseOnContext;

/** An item, a count and data components. A count of 0 or the air item makes it empty. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** {id, count, components}; components whose type has no codec are not saved. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::save, ItemStack::load);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && tag.contains(item); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int c) { if (this != EMPTY) count = c; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, isEmpty() ? 64 : item.getDefaultMaxStackSize()); }
    public boolean isStackable() { return getMaxStackSize() > 1; }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, isEmpty() ? 0 : item.getMaxDamage()); }
    public boolean isDamageableItem() { return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE); }
    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }
    /**
     * Only floors the damage at 0, while the game also caps it at getMaxDamage().
     */
    public void setDamageValue(int d) { set(DataComponents.DAMAGE, Math.max(0, d)); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public Map<DataComponentType<?>, Object> getComponents() { return components; }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }
    /**
     * Gives plain brackets only, while the game also attaches the stack's hover tooltip and rarity
     * colour.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }
    public SwingAnimation getAttackAnimation() { return isEmpty() ? SwingAnimation.DEFAULT : item.getSwingAnimation(); }
    public InteractionResult useOn(UseOnContext ctx) { return isEmpty() ? InteractionResult.PASS : item.useOn(ctx); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components.putAll(components);
        return c;
    }
    public ItemStack copyWithCount(int n) {
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack c = copyWithCount(k);
        shrink(k);
        return c;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @SuppressWarnings("unchecked")
    private static Tag save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        CompoundTag saved = new CompoundTag();
        stack.components.forEach((type, value) -> {
            if (type.codec() != null)
                saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), ((Codec<Object>) type.codec()).toTag(value));
        });
        if (!saved.isEmpty())
            tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack load(Tag tag) {
        CompoundTag c = (CompoundTag) tag;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(c.getStringOr("id", "")));
        if (item == null || item == Items.AIR)
            throw new IllegalArgumentException("not an item: " + c.getStringOr("id", ""));
        // Any saved count is accepted here, while the game's codec rejects counts outside 1 to 99.
        ItemStack stack = new ItemStack(item, c.getIntOr("count", 1));
        CompoundTag saved = c.getCompoundOrEmpty("components");
        for (String key : saved.keySet()) {
            DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
            if (type != null && type.codec() != null)
                stack.components.put(type, type.codec().fromTag(saved.get(key)));
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
    @Override public int hashCode() { return Objects.hash(getItem(), getCount()); }
}
