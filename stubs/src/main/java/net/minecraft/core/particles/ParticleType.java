// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;
    private final boolean overrideLimiter;

    protected ParticleType(String name, boolean overrideLimiter) { this.name = name; this.overrideLimiter = overrideLimiter; }

    public String getName() { return name; }
    public boolean getOverrideLimiter() { return overrideLimiter; }
    @Override public String toString() { return "ParticleType[" + name + "]"; }
}
