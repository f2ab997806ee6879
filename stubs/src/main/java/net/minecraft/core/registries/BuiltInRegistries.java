// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The registries every value of the host is filed in. Filled when the holder classes load (see bootstrap). */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Registry<?>> REGISTRY = new Registry<>(Registries.ROOT);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = make(Registries.VILLAGER_PROFESSION);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT);
    public static final Registry<GameRule<?>> GAME_RULE = make(Registries.GAME_RULE);
    public static final Registry<Fluid> FLUID = make(Registries.FLUID);
    /** Damage types by id (the stand-ins file each DamageType here so tags can match them). */
    public static final Registry<DamageType> DAMAGE_TYPE = make(Registries.DAMAGE_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE);

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        Registry<T> r = new Registry<>(key);
        Registry.register(REGISTRY, key.identifier(), r);
        return r;
    }

    // Loading the classes that hold the host's constants files them in the registries above
    // (each registers its values in its static initialiser). Missing classes are skipped.
    private static final String[] HOLDERS = {
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.EntityTypes",
        "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.inventory.MenuType", "net.minecraft.world.entity.npc.villager.VillagerProfession",
        "net.minecraft.core.component.DataComponents", "net.minecraft.world.level.material.Fluids",
        "net.minecraft.world.damagesource.DamageTypes", "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.level.GameRules",
    };
    static { bootstrap(); }

    public static void bootstrap() {
        for (String name : HOLDERS) {
            try { Class.forName(name, true, BuiltInRegistries.class.getClassLoader()); }
            catch (ClassNotFoundException ignored) { }
            catch (LinkageError e) { System.err.println("[registries] loading " + name + " failed: " + e); }
        }
    }
}
