package com.britenix.reignofnether.forge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the {@code ForgeRegistries.*} constants this codebase uses, mapped to
 * vanilla registry keys via {@link Registries}, plus the {@link Lookup} facade for
 * key/value lookups.
 */
public final class ForgeRegistries {

    /**
     * Holds only constants and is never instantiated.
     */
    private ForgeRegistries() {}

    /** Typed registry keys mapping to their {@link Registries} equivalents. */
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = Registries.ENTITY_TYPE;
    /**
     * These are the same key instances as in Registries, so either can be passed to
     * DeferredRegister.create.
     */
    public static final ResourceKey<Registry<Item>> ITEMS = Registries.ITEM;
    public static final ResourceKey<Registry<Block>> BLOCKS = Registries.BLOCK;
    public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = Registries.SOUND_EVENT;
    public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES = Registries.MENU;

    /** {@code getKey}/{@code getValue} lookups over the villager profession registry. */
    public static final Lookup<VillagerProfession> VILLAGER_PROFESSIONS =
            new Lookup<>(BuiltInRegistries.VILLAGER_PROFESSION);

    /** Thin wrapper exposing {@code getKey}/{@code getValue} on a registry. */
    public record Lookup<T>(Registry<T> registry) {
        /**
         * Results come straight from the wrapped registry, so unknown values or identifiers behave
         * exactly as that registry handles them.
         */
        public Identifier getKey(T value) {
            return registry.getKey(value);
        }

        public T getValue(Identifier id) {
            return registry.getValue(id);
        }
    }
}
