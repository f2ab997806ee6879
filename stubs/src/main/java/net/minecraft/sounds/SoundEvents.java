// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.sounds;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The host's sounds the mod names; each is registered under minecraft:<lower-case name>. */
public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Ids here are minecraft: plus the lower-cased field name, so ANVIL_LAND gives
     * minecraft:anvil_land. The game's sound ids are dotted paths such as entity.generic.explode,
     * so an id from this stub will not match the game's id for the same sound.
     */
    private static SoundEvent register(String name) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, Identifier.withDefaultNamespace(name.toLowerCase(Locale.ROOT)),
                SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name.toLowerCase(Locale.ROOT))));
    }

    /**
     * Only the sounds listed here exist in this stub; the game registers every vanilla sound.
     */
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("AMETHYST_BLOCK_CHIME");
    public static final SoundEvent ANVIL_LAND = register("ANVIL_LAND");
    public static final SoundEvent ANVIL_USE = register("ANVIL_USE");
    public static final SoundEvent ARMOR_EQUIP_CHAIN = register("ARMOR_EQUIP_CHAIN");
    public static final SoundEvent ARMOR_EQUIP_GOLD = register("ARMOR_EQUIP_GOLD");
    public static final SoundEvent ARMOR_EQUIP_IRON = register("ARMOR_EQUIP_IRON");
    public static final SoundEvent ARROW_SHOOT = register("ARROW_SHOOT");
    public static final SoundEvent BEACON_ACTIVATE = register("BEACON_ACTIVATE");
    public static final SoundEvent BEACON_DEACTIVATE = register("BEACON_DEACTIVATE");
    public static final SoundEvent BEACON_POWER_SELECT = register("BEACON_POWER_SELECT");
    public static final SoundEvent BELL_BLOCK = register("BELL_BLOCK");
    public static final SoundEvent BELL_RESONATE = register("BELL_RESONATE");
    public static final SoundEvent BLASTFURNACE_FIRE_CRACKLE = register("BLASTFURNACE_FIRE_CRACKLE");
    public static final SoundEvent BLAZE_SHOOT = register("BLAZE_SHOOT");
    public static final SoundEvent BOAT_PADDLE_WATER = register("BOAT_PADDLE_WATER");
    public static final SoundEvent BREEZE_JUMP = register("BREEZE_JUMP");
    public static final SoundEvent BUBBLE_COLUMN_WHIRLPOOL_INSIDE = register("BUBBLE_COLUMN_WHIRLPOOL_INSIDE");
    public static final SoundEvent BUNDLE_INSERT = register("BUNDLE_INSERT");
    public static final SoundEvent CHAIN_BREAK = register("CHAIN_BREAK");
    public static final SoundEvent CHAIN_HIT = register("CHAIN_HIT");
    public static final SoundEvent CHAIN_PLACE = register("CHAIN_PLACE");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("ENCHANTMENT_TABLE_USE");
    public static final SoundEvent ENDERMAN_TELEPORT = register("ENDERMAN_TELEPORT");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("EVOKER_PREPARE_ATTACK");
    public static final SoundEvent FENCE_GATE_CLOSE = register("FENCE_GATE_CLOSE");
    public static final SoundEvent FENCE_GATE_OPEN = register("FENCE_GATE_OPEN");
    public static final SoundEvent FIRECHARGE_USE = register("FIRECHARGE_USE");
    public static final SoundEvent FIRE_AMBIENT = register("FIRE_AMBIENT");
    public static final SoundEvent GENERIC_EXPLODE = register("GENERIC_EXPLODE");
    public static final SoundEvent GENERIC_SPLASH = register("GENERIC_SPLASH");
    public static final SoundEvent GRAVEL_PLACE = register("GRAVEL_PLACE");
    public static final SoundEvent HOGLIN_ANGRY = register("HOGLIN_ANGRY");
    public static final SoundEvent HOGLIN_ATTACK = register("HOGLIN_ATTACK");
    public static final SoundEvent HOGLIN_DEATH = register("HOGLIN_DEATH");
    public static final SoundEvent HORSE_AMBIENT = register("HORSE_AMBIENT");
    public static final SoundEvent HORSE_GALLOP = register("HORSE_GALLOP");
    public static final SoundEvent IRON_DOOR_CLOSE = register("IRON_DOOR_CLOSE");
    public static final SoundEvent IRON_DOOR_OPEN = register("IRON_DOOR_OPEN");
    public static final SoundEvent IRON_GOLEM_DAMAGE = register("IRON_GOLEM_DAMAGE");
    public static final SoundEvent IRON_GOLEM_DEATH = register("IRON_GOLEM_DEATH");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("IRON_GOLEM_REPAIR");
    public static final SoundEvent LAVA_EXTINGUISH = register("LAVA_EXTINGUISH");
    public static final SoundEvent LAVA_POP = register("LAVA_POP");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("LIGHTNING_BOLT_THUNDER");
    public static final SoundEvent NOTE_BLOCK_BASS = register("NOTE_BLOCK_BASS");
    public static final SoundEvent NOTE_BLOCK_BELL = register("NOTE_BLOCK_BELL");
    public static final SoundEvent PILLAGER_CELEBRATE = register("PILLAGER_CELEBRATE");
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = register("PLAYER_ATTACK_NODAMAGE");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("PLAYER_ATTACK_STRONG");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("PLAYER_ATTACK_SWEEP");
    public static final SoundEvent PLAYER_LEVELUP = register("PLAYER_LEVELUP");
    public static final SoundEvent PLAYER_SPLASH_HIGH_SPEED = register("PLAYER_SPLASH_HIGH_SPEED");
    public static final SoundEvent RAID_HORN = register("RAID_HORN");
    public static final SoundEvent RAVAGER_ROAR = register("RAVAGER_ROAR");
    public static final SoundEvent SLIME_DEATH = register("SLIME_DEATH");
    public static final SoundEvent SLIME_HURT = register("SLIME_HURT");
    public static final SoundEvent SLIME_JUMP = register("SLIME_JUMP");
    public static final SoundEvent SLIME_SQUISH = register("SLIME_SQUISH");
    public static final SoundEvent SMITHING_TABLE_USE = register("SMITHING_TABLE_USE");
    public static final SoundEvent SOUL_ESCAPE = register("SOUL_ESCAPE");
    public static final SoundEvent STONE_BREAK = register("STONE_BREAK");
    public static final SoundEvent STONE_PLACE = register("STONE_PLACE");
    public static final SoundEvent TNT_PRIMED = register("TNT_PRIMED");
    public static final SoundEvent TOTEM_USE = register("TOTEM_USE");
    public static final SoundEvent TRIDENT_RIPTIDE_1 = register("TRIDENT_RIPTIDE_1");
    public static final SoundEvent TRIDENT_RIPTIDE_2 = register("TRIDENT_RIPTIDE_2");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("UI_TOAST_CHALLENGE_COMPLETE");
    public static final SoundEvent VILLAGER_CELEBRATE = register("VILLAGER_CELEBRATE");
    public static final SoundEvent VILLAGER_TRADE = register("VILLAGER_TRADE");
    public static final SoundEvent VILLAGER_WORK_MASON = register("VILLAGER_WORK_MASON");
    public static final SoundEvent WITHER_AMBIENT = register("WITHER_AMBIENT");
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = register("WOODEN_TRAPDOOR_OPEN");
    public static final SoundEvent WOOD_BREAK = register("WOOD_BREAK");
    public static final SoundEvent WOOD_PLACE = register("WOOD_PLACE");
    public static final SoundEvent WOOD_STEP = register("WOOD_STEP");
    public static final SoundEvent ZOMBIE_ATTACK_WOODEN_DOOR = register("ZOMBIE_ATTACK_WOODEN_DOOR");
    public static final SoundEvent ZOMBIE_BREAK_WOODEN_DOOR = register("ZOMBIE_BREAK_WOODEN_DOOR");
}
