// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block behaviour settings (hardness, collision, ...) shared by the block and its states. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected FluidState getFluidState(BlockState state) {
        return properties.fluid != null ? properties.fluid : net.minecraft.world.level.material.Fluids.EMPTY.defaultFluidState();
    }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // This default already gives air and liquids an empty shape; Minecraft's base method
        // returns a full block, and only the air and liquid blocks override it.
        return properties.isAir || properties.liquid ? Shapes.empty() : Shapes.block();
    }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return properties.hasCollision ? getShape(state, level, pos, ctx) : Shapes.empty();
    }

    public static class Properties {
        public float destroyTime, explosionResistance;
        public boolean hasCollision = true, isAir, replaceable, canOcclude = true, randomTicks, liquid;
        public int lightEmission;
        public RenderShape renderShape = RenderShape.MODEL;
        public FluidState fluid;

        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour b) { return b.properties.copy(); }
        public static Properties ofLegacyCopy(BlockBehaviour b) { return b.properties.copy(); }

        Properties copy() {
            Properties p = new Properties();
            p.destroyTime = destroyTime; p.explosionResistance = explosionResistance; p.hasCollision = hasCollision;
            p.isAir = isAir; p.replaceable = replaceable; p.canOcclude = canOcclude; p.randomTicks = randomTicks;
            p.liquid = liquid; p.lightEmission = lightEmission; p.renderShape = renderShape; p.fluid = fluid;
            return p;
        }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }
        public Properties strength(float s) { return strength(s, s); }
        public Properties instabreak() { return strength(0); }
        public Properties destroyTime(float t) { destroyTime = t; return this; }
        /**
         * Stores the value as given, so a negative resistance stays negative; Minecraft clamps it
         * to zero here, as strength does in this stub.
         */
        public Properties explosionResistance(float r) { explosionResistance = r; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties noCollission() { return noCollision(); }
        public Properties noOcclusion() { canOcclude = false; return this; }
        /**
         * Besides marking the block as air, this also drops collision and makes it replaceable and
         * invisible; Minecraft's air() only sets the air flag.
         */
        public Properties air() { isAir = true; return noCollision().replaceable().invisible(); }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        public Properties lightLevel(int level) { lightEmission = level; return this; }
        public Properties invisible() { renderShape = RenderShape.INVISIBLE; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties fluid(FluidState f) { fluid = f; return this; }
        /**
         * These five ignore their argument and only return the builder, so tool rules, loot,
         * sound, map colour and id are not kept here.
         */
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties noLootTable() { return this; }
        public Properties sound(Object soundType) { return this; }
        public Properties mapColor(Object color) { return this; }
        public Properties setId(Object key) { return this; }
    }

    /** A block with one value for each of its properties. States of a block are interned, so == works. */
    public abstract static class BlockStateBase {
        private static final java.util.List<BlockState> BY_ID = new java.util.ArrayList<>();
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        private final Map<Map<Property<?>, Comparable<?>>, BlockState> siblings;
        final int id;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> siblings) {
            this.owner = owner;
            this.values = values;
            this.siblings = siblings;
            synchronized (BY_ID) { id = BY_ID.size(); BY_ID.add((BlockState) this); }
        }

        public static int idOf(BlockStateBase s) { return s.id; }
        public static BlockState byId(int id) { synchronized (BY_ID) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null; } }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return owner.isInTag(tag); }
        public boolean isAir() { return owner.properties().isAir; }
        public boolean liquid() { return owner.properties().liquid; }
        public boolean isSolid() { return owner.properties().hasCollision && !isAir() && !liquid(); }
        public boolean blocksMotion() { return isSolid(); }
        public boolean canOcclude() { return owner.properties().canOcclude; }
        public boolean isSolidRender() { return canOcclude() && isSolid() && owner.isFullCube(asState()); }
        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return isSolidRender(); }
        public boolean canBeReplaced() { return owner.properties().replaceable; }
        public boolean isRandomlyTicking() { return owner.properties().randomTicks; }
        public int getLightEmission() { return owner.properties().lightEmission; }
        public RenderShape getRenderShape() { return owner.properties().renderShape; }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
        public float getExplosionResistance() { return owner.properties().explosionResistance; }
        /** Share of the block broken per tick by this player: plain hand speed over hardness. */
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float hardness = getDestroySpeed(level, pos);
            if (hardness < 0) return 0;
            if (hardness == 0) return 1;
            // The player is ignored: no tool speed or effects, and always the /30 divisor, so
            // hardness 1.5 gives 1/1.5/30 ≈ 0.022, about 45 ticks; Minecraft uses the player's dig
            // speed and divides by 100 without the right tool.
            return 1f / hardness / 30f;
        }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(asState(), level, pos, CollisionContext.empty()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(asState(), level, pos, ctx); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(asState(), level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(asState(), level, pos, ctx); }
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            VoxelShape s = getCollisionShape(level, pos);
            // The face is ignored: any full-cube block with a non-empty collision shape counts as
            // sturdy on every side, whereas Minecraft checks that face's own shape.
            return !s.isEmpty() && owner.isFullCube(asState());
        }
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos) == Shapes.block(); }
        public long getSeed(BlockPos pos) {
            // X is multiplied as a long here; Minecraft multiplies it as an int before widening,
            // so the seeds differ once the product overflows, from |x| of 687 upward.
            long l = (pos.getX() * 3129871L) ^ pos.getZ() * 116129781L ^ pos.getY();
            return l * l * 42317861L + l * 11L >> 16;
        }

        public Map<Property<?>, Comparable<?>> getValues() { return values; }
        public java.util.Collection<Property<?>> getProperties() { return values.keySet(); }
        public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }
        public <T extends Comparable<T>> T getValue(Property<T> p) {
            Comparable<?> v = values.get(p);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
            return p.getValueClass().cast(v);
        }
        public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> p) {
            return hasProperty(p) ? java.util.Optional.of(getValue(p)) : java.util.Optional.empty();
        }
        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
            if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
            if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
            Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
            next.put(p, value);
            return siblings.get(next);
        }
        public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> p, V value) {
            return hasProperty(p) ? setValue(p, value) : asState();
        }
        public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
            java.util.List<T> all = p.getPossibleValues();
            return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
        }

        @Override public String toString() {
            StringBuilder sb = new StringBuilder(owner.toString());
            if (!values.isEmpty()) {
                sb.append('[');
                boolean first = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append(e.getKey().getName()).append('=').append(e.getValue());
                }
                sb.append(']');
            }
            return sb.toString();
        }
    }

}
