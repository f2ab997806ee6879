package com.britenix.reignofnether.mixin.fire;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FireBlock.class)
public abstract class FireBlockMixin {

    @Shadow
    @Final
    private Object2IntMap<Block> igniteOdds;

    // Remove fire once it has aged past 1, unless it is burning on netherrack
    @Inject(at = @At("TAIL"), method = "tick")
    private void ron$shortLivedFire(BlockState state, ServerLevel level, BlockPos pos, RandomSource rnd, CallbackInfo ci) {
        // Fire on netherrack is left untouched by both the aging removal and the soul fire
        // conversion.
        if (level.getBlockState(pos.below()).getBlock() == Blocks.NETHERRACK)
            return;
        int age = state.getValue(FireBlock.AGE);
        // Age 0 and 1 survive, and any higher age removes the block.
        if (age > 1)
            level.removeBlock(pos, false);

        // turn into soul fire on soul sand/soil
        if (List.of(Blocks.SOUL_SAND, Blocks.SOUL_SOIL).contains(level.getBlockState(pos.below()).getBlock()))
            level.setBlockAndUpdate(pos, Blocks.SOUL_FIRE.defaultBlockState());
    }

    // Disable fire spreading by zeroing the ignite odds registered on the fire block during bootstrap,
    // except for flowering azalea leaves.
    @Inject(at = @At("TAIL"), method = "bootStrap")
    private static void ron$noSpread(CallbackInfo ci) {
        // The shadowed field is read from the Blocks.FIRE instance, because this static hook has
        // no this.
        Object2IntMap<Block> odds = ((FireBlockMixin) (Object) Blocks.FIRE).igniteOdds;
        // The loop iterates over a copy of the keys so the map can be written while looping. Only
        // blocks already registered are zeroed.
        for (Block block : List.copyOf(odds.keySet())) {
            if (block != Blocks.FLOWERING_AZALEA_LEAVES)
                odds.put(block, 0);
        }
    }
}
