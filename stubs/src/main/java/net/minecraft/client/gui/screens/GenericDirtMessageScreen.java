// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** A screen showing one message. */
public class GenericDirtMessageScreen extends Screen {
    /**
     * Unlike the game's screen, this one never draws the message.
     */
    public GenericDirtMessageScreen(Component message) { super(message); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
