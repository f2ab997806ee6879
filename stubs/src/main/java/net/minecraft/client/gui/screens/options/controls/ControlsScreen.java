// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's controls screen, this one adds no buttons.
 */
public class ControlsScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;

    public ControlsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(lastScreen); }
}
