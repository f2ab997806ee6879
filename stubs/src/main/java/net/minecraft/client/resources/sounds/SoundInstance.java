// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.resources.sounds;

/** A sound to play. */
public interface SoundInstance {
    float getVolume();
    float getPitch();
}
