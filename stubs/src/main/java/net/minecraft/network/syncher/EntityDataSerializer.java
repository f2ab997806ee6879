// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.syncher;

/** The value type of a synched entry; values are held in-process, so no codec is needed. */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
