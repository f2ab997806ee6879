/*
 * Gives server-side listeners a veto over block placement from items. Before BlockItem.placeBlock
 * runs, it posts an EntityPlaceEvent with the level, target position, new state, the block placed
 * against and the placing player.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.level.BlockEvent;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
public abstract class BlockItemEventsMixin {

    @Inject(method = "placeBlock", at = @At("HEAD"), cancellable = true)
    private void ron$place(BlockPlaceContext context, BlockState state,
                           CallbackInfoReturnable<Boolean> cir) {
        // The client-side call is not posted, so each placement raises the event once, on the
        // server.
        if (context.getLevel().isClientSide())
            return;
        // The placed-against block lies behind the clicked face: clicking the top face puts the
        // new block above, and stepping down from it again finds the clicked block.
        BlockState against = context.getLevel().getBlockState(
                context.getClickedPos().relative(context.getClickedFace().getOpposite()));
        BlockEvent.EntityPlaceEvent evt = new BlockEvent.EntityPlaceEvent(
                context.getLevel(), context.getClickedPos(), state, against, context.getPlayer());
        // Returning false makes placeBlock report that nothing was placed, and the vanilla body is
        // skipped.
        if (FabricEvents.post(evt))
            cir.setReturnValue(false);
    }
}
