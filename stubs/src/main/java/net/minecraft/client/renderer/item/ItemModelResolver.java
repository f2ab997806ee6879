// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.item;

/** Resolves item models for render states; the stand-in has no item models. */
public class ItemModelResolver {
}
