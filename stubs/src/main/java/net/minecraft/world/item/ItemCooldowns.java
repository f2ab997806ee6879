// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns in ticks (written by ENTITY for Player.getCooldowns()). */
public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public boolean isOnCooldown(ItemStack stack) { return cooldowns.getOrDefault(stack.getItem(), 0) > 0; }

    public float getCooldownPercent(ItemStack stack, float partialTicks) {
        // 1 or 0 here, not Minecraft's remaining fraction.
        return cooldowns.containsKey(stack.getItem()) ? 1.0F : 0.0F;
    }

    public void addCooldown(ItemStack stack, int ticks) { cooldowns.put(stack.getItem(), ticks); }

    public void removeCooldown(ItemStack stack) { cooldowns.remove(stack.getItem()); }

    public void tick() {
        cooldowns.replaceAll((k, v) -> v - 1);
        cooldowns.values().removeIf(v -> v <= 0);
    }
}
