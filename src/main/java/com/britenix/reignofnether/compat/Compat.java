/*
 * Wraps Minecraft calls whose signatures or meanings have changed, so callers use one stable form.
 * It maps mouse button ids, builds mod identifiers and damage sources, and moves entities. It also
 * writes an inventory to NBT and reads it back. saveInventory and loadInventory form a pair: each
 * saved slot carries its index under "Slot", and loading clears the inventory before putting each
 * stack back at that index.
 */
package com.britenix.reignofnether.compat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Small helpers over Minecraft API changes, so callers keep one way of doing each thing. */
public final class Compat {
    /**
     * One shared instance, handed out by sources().
     */
    private static final DamageSources SOURCES = new DamageSources();

    private Compat() {}

    /** Attribute modifiers are known by id (they used to be UUIDs). */
    public static Identifier modifierId(String name) {
        // The name is lower-cased before use, so "Speed" and "speed" give the same id,
        // reignofnether:speed.
        return Identifier.fromNamespaceAndPath("reignofnether", name.toLowerCase());
    }

    /** SDL mouse ids (1 left, 2 middle, 3 right) to the old numbering (0 left, 1 right, 2 middle). */
    public static int oldButton(int button) {
        // Any other id passes through unchanged, so extra buttons such as 4 stay 4.
        return switch (button) {
            case 1 -> 0;
            case 2 -> 2;
            case 3 -> 1;
            default -> button;
        };
    }

    /** Damage of one of the mod's damage types (reignofnether:typeName). */
    public static DamageSource modDamage(Level level, String typeName, Entity direct, @Nullable Entity owner) {
        // The key is built on every call. For example, typeName "fire_arrow" gives
        // reignofnether:fire_arrow, which is then looked up in the level's own damage sources.
        ResourceKey<net.minecraft.world.damagesource.DamageType> type =
                ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("reignofnether", typeName));
        return level.damageSources().source(type, direct, owner);
    }

    public static DamageSources sources() {
        return SOURCES;
    }

    public static void knockback(LivingEntity entity, double strength, double x, double z) {
        entity.knockback(strength, x, z);
    }

    public static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // The empty set means no coordinate or angle is relative: x, y, z and the rotations are
        // absolute.
        player.teleportTo(level, x, y, z, Set.of(), yRot, xRot, true);
    }

    // sounds play nowhere in this build
    public static void playNotifySound(ServerPlayer player, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Every non-empty slot as {Slot, id, count, components}. */
    public static Collection<? extends Tag> saveInventory(Inventory inventory, RegistryAccess access) {
        List<Tag> tags = new ArrayList<>();
        // Empty slots are skipped, so the list can be shorter than the container. The "Slot" key
        // keeps each stack's real index.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty())
                continue;
            // The stack is encoded with the full item codec and a registry-aware context, so
            // components are kept. getOrThrow throws if encoding fails.
            CompoundTag tag = (CompoundTag) ItemStack.CODEC.encodeStart(access.createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow();
            tag.putInt("Slot", slot);
            tags.add(tag);
        }
        return tags;
    }

    /** Replaces the inventory's contents with what saveInventory wrote. */
    public static void loadInventory(Inventory inventory, ListTag tags, RegistryAccess access) {
        // Clearing first means any slot not in the list ends up empty, not left as it was.
        inventory.clearContent();
        for (int i = 0; i < tags.size(); i++) {
            CompoundTag tag = tags.getCompoundOrEmpty(i);
            // A missing "id" falls back to air.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
            // A missing "Slot" becomes -1, which the range check below rejects. Entries outside
            // 0..size-1 are dropped as well.
            int slot = tag.getIntOr("Slot", -1);
            if (item != null && slot >= 0 && slot < inventory.getContainerSize())
                inventory.setItem(slot, ItemStack.CODEC.parse(access.createSerializationContext(NbtOps.INSTANCE), tag).result()
                        .orElseGet(() -> new ItemStack(item, tag.getIntOr("count", 1))));
        }
    }

    /**
     * BlockPos.containing floors each sum. For example, (10, 64, 10) with dx = -0.5 gives x = 9.5,
     * which floors to 9, while dx = 0.5 gives 10.5, which stays in block 10.
     */
    public static BlockPos offset(BlockPos pos, double dx, double dy, double dz) {
        return BlockPos.containing(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
    }

    /** The block the entity stands on. */
    public static BlockPos onPos(Entity entity) {
        return entity.getOnPos();
    }
}
