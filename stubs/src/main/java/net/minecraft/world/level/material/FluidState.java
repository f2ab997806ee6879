// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) { this.type = type; this.amount = amount; this.source = source; }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return source && !isEmpty(); }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public float getOwnHeight() { return getAmount() / 9.0f; }
    public float getHeight(BlockGetter level, BlockPos pos) {
        return !isEmpty() && level.getFluidState(pos.above()).getType() == type ? 1.0f : getOwnHeight();
    }
    public BlockState createLegacyBlock() {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState s = (type == Fluids.LAVA ? Blocks.LAVA : Blocks.WATER).defaultBlockState();
        // Flowing level is 8 - amount; no falling flag is tracked, so Minecraft's extra 8 for
        // falling fluid never applies.
        return source ? s : s.setValue(LiquidBlock.LEVEL, 8 - Math.max(1, amount));
    }
    @Override public String toString() { return type + (isEmpty() ? "" : source ? "[source]" : "[" + amount + "]"); }
}
