// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final @Nullable EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final Identifier key;
    private @Nullable Class<?> baseClass;

    private EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                       boolean fireImmune, Identifier key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.key = key;
    }

    public static Identifier getKey(EntityType<?> type) { return type.key; }

    /** A new entity of this type in the level (not yet added to it), or null for types that can't be made so. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // Unlike Minecraft, this stub never checks whether the type's feature flags are enabled in
        // the level before making the entity.
        T e = factory == null ? null : factory.create(this, level);
        if (e != null && baseClass == null) baseClass = e.getClass();
        return e;
    }

    /** The class of this type's entities (found by making one when none has been made yet). */
    @SuppressWarnings("unchecked")
    public Class<? extends T> getBaseClass() {
        if (baseClass == null && factory != null) {
            try {
                T probe = factory.create(this, null);
                if (probe != null) baseClass = probe.getClass();
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        return (Class<? extends T>) (baseClass != null ? baseClass : Entity.class);
    }

    /** Creates, places, finalizes and adds an entity; null if it could not be made. */
    public @Nullable T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T e = create(level, reason);
        if (e == null) return null;
        // Unlike Minecraft, this stub never sets head and body rotation to the yaw, plays no
        // ambient sound, and adds no passengers.
        e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (e instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        level.addFreshEntity(e);
        return e;
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public String getDescriptionId() { return "entity." + key.getNamespace() + "." + key.getPath(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public String toShortString() { return key.getPath(); }

    @Override
    public String toString() { return key.toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final @Nullable EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private @Nullable Float eyeHeight;
        private boolean fixed;
        private boolean fireImmune;

        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> fixedSize() { this.fixed = true; return this; }
        public Builder<T> fireImmune() { this.fireImmune = true; return this; }
        /**
         * Tracking range, update interval and the summon, save and far-spawn settings are ignored
         * here, though Minecraft's builder records them.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> noSummon() { return this; }
        public Builder<T> noSave() { return this; }
        public Builder<T> canSpawnFarFromPlayer() { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return build(key.identifier()); }

        public EntityType<T> build(Identifier key) {
            EntityDimensions d = fixed ? EntityDimensions.fixed(width, height) : EntityDimensions.scalable(width, height);
            if (eyeHeight != null) d = d.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, d, fireImmune, key);
        }
    }
}
