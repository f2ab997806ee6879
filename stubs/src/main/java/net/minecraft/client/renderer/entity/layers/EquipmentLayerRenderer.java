// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

/** Draws worn equipment; the stand-in draws nothing. */
public class EquipmentLayerRenderer {
}
