/*
 * Lets listeners block crop growth for a single random tick by posting a CropGrowEvent.Pre before
 * CropBlock.randomTick runs.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.level.BlockEvent;
import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CropBlock.class)
public abstract class CropBlockEventsMixin {

    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void ron$grow(BlockState state, ServerLevel level, BlockPos pos,
                          RandomSource random, CallbackInfo ci) {
        BlockEvent.CropGrowEvent.Pre evt = new BlockEvent.CropGrowEvent.Pre(level, pos, state);
        // Unlike most hooks here, the post result is ignored: the decision comes from the event's
        // Result, and only DENY cancels the tick. Any other result lets vanilla growth run as
        // usual.
        FabricEvents.post(evt);
        if (evt.getResult() == Event.Result.DENY)
            ci.cancel();
    }
}
