// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

/** Shows no particles. */
public class ParticleEngine {
    public void createTrackingEmitter(Entity entity, ParticleOptions particle, int lifetime) {}
}
