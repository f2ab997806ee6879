// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.world;

public class LevelSlice {
}
