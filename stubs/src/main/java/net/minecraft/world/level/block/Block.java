// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    private final StateDefinition stateDefinition;
    private final List<BlockState> states = new ArrayList<>();
    private BlockState defaultState;
    private Set<String> tags;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder builder = new StateDefinition.Builder();
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        // every combination of property values, interned so that setValue hands back the same object
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : stateDefinition.getProperties()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> c : combos) {
            BlockState s = new BlockState(this, java.util.Collections.unmodifiableMap(c), byValues);
            byValues.put(c, s);
            states.add(s);
        }
        defaultState = states.get(0);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder builder) {}
    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public StateDefinition getStateDefinition() { return stateDefinition; }
    public List<BlockState> getPossibleStates() { return states; }
    public final BlockState defaultBlockState() { return defaultState; }
    public Block asBlock() { return this; }
    public net.minecraft.world.item.Item asItem() { return net.minecraft.world.item.Item.byBlock(this); }

    public static int getId(BlockState state) { return state == null ? 0 : BlockState.idOf(state); }
    public static BlockState stateById(int id) {
        BlockState s = BlockState.byId(id);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public Identifier getKey() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id != null ? id : Identifier.withDefaultNamespace("unregistered");
    }
    public String getDescriptionId() { return getKey().toLanguageKey("block"); }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public boolean isInTag(TagKey<Block> tag) {
        if (tags == null) tags = BlockTagsByName.of(getKey().getPath(), this);
        return tags.contains(tag.location().getPath());
    }

    public boolean isFullCube(BlockState state) { return getShape(state, null, BlockPos.ZERO, CollisionContext.empty()) == Shapes.block(); }

    /** Scheduled tick (Level.scheduleTick). */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    /**
     * Runs the scheduled-tick logic as well, unlike Minecraft, where a random tick does nothing
     * unless a block overrides it.
     */
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tick(state, level, pos, random); }
    public void runTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tick(state, level, pos, random); }
    public void randomTickAt(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { randomTick(state, level, pos, random); }

    public static boolean shouldRenderFace(BlockState state, BlockState neighbour, Direction face) {
        // Only the neighbour's solid render is checked here; Minecraft compares the face occlusion
        // shapes of both blocks.
        return !neighbour.isSolidRender();
    }
    /**
     * Hands the state back unchanged, while Minecraft updates it against each neighbour's shape.
     */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) { return state; }

    @Override public String toString() { return "Block{" + getKey() + "}"; }
}
