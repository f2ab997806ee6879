/*
 * Copies each key action KeyboardHandler receives onto the event bus as an InputEvent.Key, without
 * the ability to cancel it.
 */
package com.britenix.reignofnether.mixin.client.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.InputEvent;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardEventsMixin {

    @Inject(method = "keyPress", at = @At("HEAD"))
    private void reignofnether$onKey(long handle, int action, KeyEvent keyEvent, CallbackInfo ci) {
        // Only the game's own window is posted; a zero handle or any other window is ignored.
        if (handle == 0L || handle != Minecraft.getInstance().getWindow().handle())
            return;

        // Posted at HEAD, so listeners see the key before vanilla handles it; the post result is
        // ignored.
        FabricEvents.post(new InputEvent.Key(keyEvent.key(), keyEvent.keycode(), action, keyEvent.modifiers()));
    }
}
