package com.britenix.reignofnether.forge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** A registry entry's id, and its value once {@link DeferredRegister#register} has run. */
public final class RegistryObject<T> implements Supplier<T> {
    private final Identifier id;
    private T value;

    RegistryObject(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    /**
     * Package-private, so only code in this package can fill in the value.
     */
    void set(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // Returns null until set has been called for this entry.
        return value;
    }
}
