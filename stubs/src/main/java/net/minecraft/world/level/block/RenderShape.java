// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
