// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    private final Properties properties;

    /**
     * The id given by setId is never read, while the game's Item constructor throws when no id was
     * set.
     */
    public Item(Properties properties) { this.properties = properties; }

    public Identifier getKey() { return BuiltInRegistries.ITEM.getKey(this); }
    public String getDescriptionId() {
        Identifier id = getKey();
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }
    public Component getName() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return getName(); }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public int getMaxDamage() { return properties.maxDamage; }
    public boolean canBeDepleted() { return properties.maxDamage > 0; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public SwingAnimation getSwingAnimation() { return SwingAnimation.DEFAULT; }
    public Item asItem() { return this; }
    /** Armour points (toughness when asked) this item gives worn in the slot; 0 anywhere else. */
    public float getArmor(net.minecraft.world.entity.EquipmentSlot slot, boolean toughness) {
        return slot != properties.armorSlot ? 0 : toughness ? properties.armorToughness : properties.armor;
    }
    /** Using the item on a block: nothing happens for a plain item. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public static Item byBlock(net.minecraft.world.level.block.Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null ? Items.AIR : item;
    }

    @Override public String toString() { Identifier id = getKey(); return id == null ? "Item{?}" : id.getPath(); }

    public static class Properties {
        int maxStackSize = 64, maxDamage, armor;
        float armorToughness;
        net.minecraft.world.entity.EquipmentSlot armorSlot;
        ResourceKey<Item> id;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties armor(net.minecraft.world.entity.EquipmentSlot slot, int points, float toughness) {
            armorSlot = slot; armor = points; armorToughness = toughness; return this;
        }
        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        /**
         * fireResistant() and rarity() return this without recording anything, unlike the game,
         * where they set the damage-resistance and rarity components.
         */
        public Properties fireResistant() { return this; }
        public Properties rarity(Object rarity) { return this; }
    }
}
