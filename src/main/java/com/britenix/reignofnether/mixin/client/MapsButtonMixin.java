package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.maps.MapsScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a button to the list of worlds that opens the ready-made maps.
 */
@Mixin(SelectWorldScreen.class)
public abstract class MapsButtonMixin extends Screen {

    /**
     * Exists only so the class compiles against the superclass constructor.
     */
    private MapsButtonMixin(Component title) {
        super(title);
    }

    /**
     * Injected at the TAIL of init, after the screen has built its own widgets. The button is
     * added again each time init runs, such as after a resize, and width is already the new screen
     * width.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void ron$mapsButton(CallbackInfo ci) {
        // top right corner, clear of the world list and the buttons below it
        addRenderableWidget(Button.builder(Component.translatable("maps.reignofnether.button"),
                b -> minecraft.gui.setScreen(new MapsScreen(this))).bounds(width - 108, 6, 100, 20).build());
    }
}
