// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

/** The older name of PathType, kept for the older callers. */
public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WATER, LAVA, LEAVES, FENCE;
}
