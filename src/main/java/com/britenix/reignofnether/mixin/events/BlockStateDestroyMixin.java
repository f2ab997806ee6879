/*
 * Records which block position getDestroyProgress is working on, so code running inside that call
 * can read it from DestroyingPos. The position is set at the start of the call and cleared on
 * return. PlayerEventsMixin reads it when it builds its BreakSpeed event.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.DestroyingPos;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateDestroyMixin {

    @Inject(method = "getDestroyProgress", at = @At("HEAD"))
    private void ron$destroyingAt(Player player, BlockGetter level, BlockPos pos,
                                  CallbackInfoReturnable<Float> cir) {
        // Stored as immutable() so a mutable position the caller reuses cannot change the stored
        // value.
        DestroyingPos.set(pos.immutable());
    }

    @Inject(method = "getDestroyProgress", at = @At("RETURN"))
    private void ron$destroyingDone(Player player, BlockGetter level, BlockPos pos,
                                    CallbackInfoReturnable<Float> cir) {
        // Cleared so calls outside this window see null rather than a stale position; this runs
        // only on a normal return, not when the method throws.
        DestroyingPos.set(null);
    }
}
