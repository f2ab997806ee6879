/*
 * Bridges four Player methods to the event bus. Each tick is bracketed by a START and an END
 * PlayerTickEvent. The results of getDestroySpeed and hasCorrectToolForDrops pass through
 * BreakSpeed and HarvestCheck events, whose listeners may replace them. BreakSpeed also carries
 * the position that BlockStateDestroyMixin records in DestroyingPos.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.DestroyingPos;
import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerEventsMixin {

    @Inject(method = "tick", at = @At("HEAD"))
    private void ron$tickStart(CallbackInfo ci) {
        FabricEvents.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, (Player) (Object) this));
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void ron$tickEnd(CallbackInfo ci) {
        FabricEvents.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, (Player) (Object) this));
    }

    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void ron$breakSpeed(BlockState state, CallbackInfoReturnable<Float> cir) {
        // DestroyingPos.get() is null unless this runs inside getDestroyProgress, where
        // BlockStateDestroyMixin has set it.
        PlayerEvent.BreakSpeed evt = new PlayerEvent.BreakSpeed(
                (Player) (Object) this, state, cir.getReturnValue(), DestroyingPos.get());
        // A cancelled event forces -1, otherwise the listener's new speed is used; e.g. vanilla
        // 4.0 halved by a listener returns 2.0.
        cir.setReturnValue(FabricEvents.post(evt) ? -1F : evt.getNewSpeed());
    }

    @Inject(method = "hasCorrectToolForDrops", at = @At("RETURN"), cancellable = true)
    private void ron$harvest(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        PlayerEvent.HarvestCheck evt = new PlayerEvent.HarvestCheck(
                (Player) (Object) this, state, cir.getReturnValue());
        // The post result is ignored; the event is built from the vanilla answer, and canHarvest()
        // always becomes the returned value.
        FabricEvents.post(evt);
        cir.setReturnValue(evt.canHarvest());
    }
}
