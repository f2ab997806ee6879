package com.britenix.reignofnether.mixin.sodium;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.britenix.reignofnether.ruler.RulerLeafHiding;

import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** While leaf hiding is active, leaves (and snow layers resting on leaves or air) inside the hidden hole are
 *  reported to Sodium's chunk meshing as air. */
@Mixin(LevelSlice.class)
public abstract class SodiumLevelSliceMixin {

    // per-thread scratch position, since chunk meshing runs on several threads
    @Unique
    private static final ThreadLocal<BlockPos.MutableBlockPos> ron$pos = ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

    @ModifyReturnValue(method = "getBlockState(III)Lnet/minecraft/world/level/block/state/BlockState;", at = @At("RETURN"))
    private BlockState ron$hideLeaves(
            BlockState state,
            @Local(argsOnly = true, ordinal = 0) int x,
            @Local(argsOnly = true, ordinal = 1) int y,
            @Local(argsOnly = true, ordinal = 2) int z
    ) {
        // The cheap checks run first, so the hole lookup only happens for leaves or snow layers.
        if (!RulerLeafHiding.isActive())
            return state;
        boolean leaves = state.getBlock() instanceof LeavesBlock;
        if (!leaves && !(state.getBlock() instanceof SnowLayerBlock))
            return state;
        // Each thread reuses its own position, so no allocation happens per block.
        BlockPos.MutableBlockPos pos = ron$pos.get().set(x, y, z);
        if (!RulerLeafHiding.isInHole(pos))
            return state;
        // Leaves inside the hole are always erased. Snow depends on the block below.
        if (leaves)
            return Blocks.AIR.defaultBlockState();
        // snow layer: only erase it where it tops leaves or air
        BlockState below = ((LevelSlice) (Object) this).getBlockState(x, y - 1, z);
        // The lookup below goes through this same hook, so leaves in the hole there already read
        // as air. By then the scratch position may have been overwritten, but it is no longer
        // used.
        return below.getBlock() instanceof LeavesBlock || below.isAir() ? Blocks.AIR.defaultBlockState() : state;
    }
}
