// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util.profiling;

/** Profiling sections: nothing is measured. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
    default void push(String name) {}
    default void pop() {}
    default void popPush(String name) {}
    default void incrementCounter(String name) {}
}
