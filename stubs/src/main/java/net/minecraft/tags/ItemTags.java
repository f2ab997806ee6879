// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}
    /**
     * Suffix rules stand in for Minecraft's data-driven item tags.
     */
    private static TagKey<Item> suffix(String name, String suffix) {
        return TagKey.withRule(Registries.ITEM, name, id -> id.getPath().endsWith(suffix));
    }
    public static final TagKey<Item> SWORDS = suffix("swords", "_sword");
    public static final TagKey<Item> AXES = suffix("axes", "_axe");
    public static final TagKey<Item> PICKAXES = suffix("pickaxes", "_pickaxe");
    public static final TagKey<Item> SHOVELS = suffix("shovels", "_shovel");
    public static final TagKey<Item> HOES = suffix("hoes", "_hoe");
}
