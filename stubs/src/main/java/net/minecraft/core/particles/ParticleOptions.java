// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.particles;

/** What to draw for a particle; particles are not drawn here. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
