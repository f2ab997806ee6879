// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags; members are bound by the damage types' owner (TagKey.bind) or matched by id. */
public final class DamageTypeTags {
    private DamageTypeTags() {}
    /**
     * Matched by id path in this stub; Minecraft fills damage type tags from tag data.
     */
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.withRule(Registries.DAMAGE_TYPE,
            "bypasses_invulnerability", id -> id.getPath().equals("out_of_world") || id.getPath().equals("generic_kill"));
    public static final TagKey<DamageType> IS_FIRE = TagKey.withRule(Registries.DAMAGE_TYPE, "is_fire",
            id -> id.getPath().contains("fire") || id.getPath().equals("lava") || id.getPath().equals("hot_floor"));
    public static final TagKey<DamageType> IS_PROJECTILE = TagKey.withRule(Registries.DAMAGE_TYPE, "is_projectile",
            id -> id.getPath().equals("arrow") || id.getPath().equals("trident") || id.getPath().contains("fireball")
                    || id.getPath().equals("thrown") || id.getPath().equals("wither_skull"));
    public static final TagKey<DamageType> IS_EXPLOSION = TagKey.withRule(Registries.DAMAGE_TYPE, "is_explosion",
            id -> id.getPath().contains("explosion"));
}
