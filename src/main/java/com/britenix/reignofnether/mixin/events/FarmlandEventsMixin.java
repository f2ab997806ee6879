/*
 * Posts a cancellable FarmlandTrampleEvent on the server whenever an entity falls on farmland,
 * carrying the fall distance, before FarmlandBlock.fallOn runs.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.level.BlockEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FarmlandBlock.class)
public abstract class FarmlandEventsMixin {

    @Inject(method = "fallOn", at = @At("HEAD"), cancellable = true)
    private void ron$trample(Level level, BlockState state, BlockPos pos, Entity entity,
                             double fallDistance, CallbackInfo ci) {
        // Client calls pass through untouched. Cancelling skips the whole of fallOn, not just the
        // trampling.
        if (!level.isClientSide())
            if (FabricEvents.post(new BlockEvent.FarmlandTrampleEvent(
                    level, pos, state, fallDistance, entity)))
                ci.cancel();
    }
}
