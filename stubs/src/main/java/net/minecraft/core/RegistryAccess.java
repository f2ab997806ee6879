// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Access to the registries; here every one is a built-in one. */
public interface RegistryAccess {
    /**
     * Even EMPTY finds every built-in registry here; the game's empty access finds none.
     */
    RegistryAccess EMPTY = new RegistryAccess() {};

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.getValue(key.identifier()));
    }
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** Every registry here is built in, so values are written in the given form as they are. */
    default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) { return ops; }

    interface Frozen extends RegistryAccess {}
}
