/*
 * Routes picking, attacking and two keys to the ruler while it is active. The ruler's pick always
 * runs after vanilla's. Held attacks are replaced by the ruler's own action tick. Drop and
 * swap-hand clicks are drained before vanilla keybind handling sees them.
 */
package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.ruler.RulerView;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class RulerMinecraftMixin {

    @Inject(method = "pick(F)V", at = @At("TAIL"))
    private void reignofnether$rulerPick(float partialTick, CallbackInfo ci) {
        RulerView.pick(partialTick);
    }

    @Inject(method = "continueAttack(Z)V", at = @At("HEAD"), cancellable = true)
    private void reignofnether$rulerActions(boolean leftPressed, CallbackInfo ci) {
        if (RulerView.isActive()) {
            RulerView.tickActions();
            ci.cancel();
        }
    }

    @Inject(method = "handleKeybinds()V", at = @At("HEAD"))
    private void reignofnether$rulerKeys(CallbackInfo ci) {
        if (!RulerView.isActive()) {
            return;
        }
        Minecraft mc = (Minecraft) (Object) this;
        // Every queued drop click calls placeDirt once, so two presses in one tick call it twice.
        while (mc.options.keyDrop.consumeClick()) {
            RulerView.placeDirt();
        }
        // swallow swap-hands presses while the ruler is active
        while (mc.options.keySwapOffhand.consumeClick()) {
            // no-op
        }
    }
}
