package com.britenix.reignofnether.forge.registries;

import com.britenix.reignofnether.forge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Simplified forge {@code DeferredRegister}: holds entry suppliers and registers
 *  them all into the vanilla built-in registry on {@link #register(IEventBus)}.
 *  Identifiers are namespaced to this register's mod id. */
public final class DeferredRegister<T> {

    /**
     * Entries and makers are parallel lists: index i of one always matches index i of the other,
     * because the queuing method appends to both together.
     */
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();
    private final List<Supplier<? extends T>> makers = new ArrayList<>();
    private boolean registered = false;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        return new DeferredRegister<>(registryKey, modId);
    }

    /** A {@link ResourceKey} for an entry name, using this register's mod id. */
    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(modId, name));
    }

    /** Queues a new entry by namespaced name and returns a provider for its value. */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> maker) {
        RegistryObject<I> obj = new RegistryObject<>(Identifier.fromNamespaceAndPath(modId, name));
        entries.add(obj);
        makers.add(maker);
        return obj;
    }

    /** Registers all entries into the vanilla built-in registry. The event bus is accepted
     *  but unused. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus ignored) {
        // Registration runs at most once; later calls return at once. The flag is set before the
        // lookup, so a call that throws still counts as done.
        if (registered) return;
        registered = true;
        // The target registry is found by its identifier in the root registry of built-in
        // registries.
        Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registryKey.identifier());
        if (reg == null) throw new IllegalStateException("no registry " + registryKey);
        for (int i = 0; i < entries.size(); i++) {
            RegistryObject<T> obj = (RegistryObject<T>) entries.get(i);
            // Makers run only here, one at a time in queue order, so each value is created at
            // registration time.
            T value = makers.get(i).get();
            Registry.register(reg, obj.getId(), value);
            // The provider receives its value only after the registry holds it.
            obj.set(value);
        }
    }

    /** Convenience no-bus form. */
    public void register() {
        register(null);
    }
}
