/*
 * Turns mouse input reaching MouseHandler into bus events. A button action posts a cancellable
 * MouseButton.Pre before vanilla handling and a MouseButton.Post after it. Scrolling posts a
 * cancellable MouseScrollingEvent with the vertical offset and the scaled cursor position. All
 * three hooks ignore any window but the game's own.
 */
package com.britenix.reignofnether.mixin.client.events;

import com.britenix.reignofnether.compat.Mouse;
import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.InputEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseEventsMixin {

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void reignofnether$onButtonPre(long handle, MouseButtonInfo buttonInfo, int action, CallbackInfo ci) {
        if (handle == 0L || handle != Minecraft.getInstance().getWindow().handle())
            return;

        // Noted before the event is posted so Mouse keeps tracking buttons even when it is cancelled.
        Mouse.noteButton(buttonInfo.button(), action);

        if (FabricEvents.post(new InputEvent.MouseButton.Pre(buttonInfo.button(), action, buttonInfo.modifiers())))
            ci.cancel();
    }

    /**
     * Posted after vanilla has handled the button, so listeners see its effects; this hook cannot
     * cancel anything.
     */
    @Inject(method = "onButton", at = @At("RETURN"))
    private void reignofnether$onButtonPost(long handle, MouseButtonInfo buttonInfo, int action, CallbackInfo ci) {
        if (handle == 0L || handle != Minecraft.getInstance().getWindow().handle())
            return;

        FabricEvents.post(new InputEvent.MouseButton.Post(buttonInfo.button(), action, buttonInfo.modifiers()));
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void reignofnether$onScroll(long handle, double xoffset, double yoffset, CallbackInfo ci) {
        if (handle == 0L || handle != Minecraft.getInstance().getWindow().handle())
            return;

        // The mixin instance is the MouseHandler itself; the cast through Object is needed because
        // the compiler sees only the mixin class.
        MouseHandler mouseHandler = (MouseHandler) (Object) this;
        Minecraft mc = Minecraft.getInstance();
        // Only yoffset is passed, so horizontal scrolling is not reported to listeners; cancelling
        // stops vanilla from scrolling.
        if (FabricEvents.post(new InputEvent.MouseScrollingEvent(yoffset,
                mouseHandler.getScaledXPos(mc.getWindow()), mouseHandler.getScaledYPos(mc.getWindow())))) {
            ci.cancel();
        }
    }
}
