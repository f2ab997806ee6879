// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.particles;

import java.util.Locale;

public final class ParticleTypes {
    private ParticleTypes() {}
    /**
     * Types are built here without being filed in any registry, unlike Minecraft, which registers
     * each particle type by id.
     */
    private static SimpleParticleType simple(String name) { return new SimpleParticleType(name.toLowerCase(Locale.ROOT), false); }
    private static <T extends ParticleOptions> ParticleType<T> typed(String name) { return new ParticleType<>(name, false); }

    public static final ParticleType<BlockParticleOption> BLOCK = typed("block");
    public static final ParticleType<ItemParticleOption> ITEM = typed("item");
    public static final ParticleType<ColorParticleOption> FLASH = typed("flash");
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = typed("entity_effect");
    public static final ParticleType<DustParticleOptions> DUST = typed("dust");
    public static final SimpleParticleType ANGRY_VILLAGER = simple("ANGRY_VILLAGER");
    public static final SimpleParticleType BUBBLE = simple("BUBBLE");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = simple("BUBBLE_COLUMN_UP");
    public static final SimpleParticleType BUBBLE_POP = simple("BUBBLE_POP");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("CAMPFIRE_COSY_SMOKE");
    public static final SimpleParticleType CLOUD = simple("CLOUD");
    public static final SimpleParticleType CRIT = simple("CRIT");
    public static final SimpleParticleType ENCHANT = simple("ENCHANT");
    public static final SimpleParticleType ENCHANTED_HIT = simple("ENCHANTED_HIT");
    public static final SimpleParticleType END_ROD = simple("END_ROD");
    public static final SimpleParticleType EXPLOSION = simple("EXPLOSION");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("EXPLOSION_EMITTER");
    public static final SimpleParticleType FALLING_WATER = simple("FALLING_WATER");
    public static final SimpleParticleType FIREWORK = simple("FIREWORK");
    public static final SimpleParticleType FLAME = simple("FLAME");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("HAPPY_VILLAGER");
    public static final SimpleParticleType HEART = simple("HEART");
    public static final SimpleParticleType LARGE_SMOKE = simple("LARGE_SMOKE");
    public static final SimpleParticleType LAVA = simple("LAVA");
    public static final SimpleParticleType POOF = simple("POOF");
    public static final SimpleParticleType PORTAL = simple("PORTAL");
    public static final SimpleParticleType REVERSE_PORTAL = simple("REVERSE_PORTAL");
    public static final SimpleParticleType SMALL_FLAME = simple("SMALL_FLAME");
    public static final SimpleParticleType SMOKE = simple("SMOKE");
    public static final SimpleParticleType SNOWFLAKE = simple("SNOWFLAKE");
    public static final SimpleParticleType SOUL = simple("SOUL");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("SOUL_FIRE_FLAME");
    public static final SimpleParticleType SPLASH = simple("SPLASH");
    public static final SimpleParticleType SWEEP_ATTACK = simple("SWEEP_ATTACK");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("TOTEM_OF_UNDYING");
    public static final SimpleParticleType WAX_OFF = simple("WAX_OFF");
    public static final SimpleParticleType WAX_ON = simple("WAX_ON");
    public static final SimpleParticleType DRIPPING_WATER = simple("DRIPPING_WATER");
}
