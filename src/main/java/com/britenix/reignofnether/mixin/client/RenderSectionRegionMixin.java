package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.ruler.RulerLeafHiding;

import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Leaf hiding: feed the chunk-mesh compiler {@code AIR} in place of leaves,
 * and of snow lying on leaves, at positions inside the ruler's hole.
 */
@Mixin(RenderSectionRegion.class)
public abstract class RenderSectionRegionMixin {

    /**
     * Per thread, because the flag has to cover only the nested lookup made on the thread that set
     * it.
     */
    @Unique
    private static final ThreadLocal<Boolean> ron$raw = ThreadLocal.withInitial(() -> false);

    @Inject(method = "getBlockState", at = @At("RETURN"), cancellable = true)
    private void ron$hideLeaves(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        // Raw lookups skip hiding, so the nested read below sees the real block.
        if (!RulerLeafHiding.isActive() || ron$raw.get()) {
            return;
        }
        BlockState state = cir.getReturnValue();
        if (state.getBlock() instanceof LeavesBlock) {
            if (RulerLeafHiding.isInHole(pos)) {
                cir.setReturnValue(Blocks.AIR.defaultBlockState());
            }
        } else if (state.getBlock() instanceof SnowLayerBlock && RulerLeafHiding.isInHole(pos)) {
            // snow on hidden leaves is hidden too; the lookup below reads the unmodified block
            ron$raw.set(true);
            try {
                // This call re-enters the hook, and the raw flag stops leaves below from being
                // reported as air already.
                BlockState below = ((RenderSectionRegion)(Object)this).getBlockState(pos.below());
                if (below.getBlock() instanceof LeavesBlock) {
                    cir.setReturnValue(Blocks.AIR.defaultBlockState());
                }
            } finally {
                // Cleared in finally so a throwing lookup cannot leave hiding switched off for
                // this thread.
                ron$raw.set(false);
            }
        }
    }
}
