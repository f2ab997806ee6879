// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    private final Object2IntMap<Block> igniteOdds = new Object2IntOpenHashMap<>();
    private final Object2IntMap<Block> burnOdds = new Object2IntOpenHashMap<>();

    public FireBlock(Properties p) { super(p, 1.0f); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(AGE); }

    public void setFlammable(Block block, int ignite, int burn) { igniteOdds.put(block, ignite); burnOdds.put(block, burn); }
    public int getIgniteOdds(Block block) { return igniteOdds.getInt(block); }

    /** Flammable blocks: woods and leaves catch fire. */
    public static void bootStrap() {
        FireBlock fire = (FireBlock) Blocks.FIRE;
        for (Block b : BuiltInRegistries.BLOCK) {
            String n = b.getKey().getPath();
            // && binds tighter than ||, so the crimson and warped exclusion covers only logs;
            // crimson and warped planks and fences still get odds here, though in Minecraft they
            // do not burn.
            if (n.endsWith("_planks") || n.endsWith("_fence") || n.endsWith("_log") && !n.contains("crimson") && !n.contains("warped"))
                fire.setFlammable(b, 5, 20);
            else if (n.endsWith("_leaves")) fire.setFlammable(b, 30, 60);
        }
    }

    /** The fire ages each scheduled tick and burns out; it goes out at once without a solid block below. */
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos.below()).isSolid() && !(level.getBlockState(pos.below()).getBlock() == Blocks.NETHERRACK)) {
            level.removeBlock(pos, false);
            return;
        }
        int age = state.getValue(AGE);
        if (age >= 15) { level.removeBlock(pos, false); return; }
        // Fire here only ages and burns out: it never spreads or burns its neighbours, and
        // netherrack below does not keep it burning forever as it does in Minecraft.
        level.setBlock(pos, state.setValue(AGE, Math.min(15, age + 1 + random.nextInt(3) / 2)), 4);
        level.scheduleTick(pos, this, 30 + random.nextInt(10));
    }
}
