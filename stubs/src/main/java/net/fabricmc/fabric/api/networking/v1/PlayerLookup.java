// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

public class PlayerLookup {
}
