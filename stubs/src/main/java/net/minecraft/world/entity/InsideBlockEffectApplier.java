// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity;

import java.util.function.Consumer;

public interface InsideBlockEffectApplier {
    void apply(InsideBlockEffectType type);

    void runBefore(InsideBlockEffectType type, Consumer<Entity> effect);

    void runAfter(InsideBlockEffectType type, Consumer<Entity> effect);

    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {
        @Override public void apply(InsideBlockEffectType type) {}
        @Override public void runBefore(InsideBlockEffectType type, Consumer<Entity> effect) {}
        @Override public void runAfter(InsideBlockEffectType type, Consumer<Entity> effect) {}
    };
}
