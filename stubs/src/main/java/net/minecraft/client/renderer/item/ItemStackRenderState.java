// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

/** The item a renderer will draw; holds the stack it was resolved from. */
public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;

    public void clear() { stack = ItemStack.EMPTY; }

    public void setStack(ItemStack stack) { this.stack = stack == null ? ItemStack.EMPTY : stack; }

    public ItemStack getStack() { return stack; }

    public boolean isEmpty() { return stack.isEmpty(); }

    /**
     * Draws nothing here; the game submits the item's layers.
     */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                       int outlineColor) {
    }
}
