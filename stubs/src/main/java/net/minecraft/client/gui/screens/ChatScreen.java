// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** The chat input line, opened with some starting text; Enter sends it and closes the screen. */
public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    /**
     * Unlike the game's chat screen, this one keeps no sent-message history and offers no command
     * suggestions.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // SDL scancodes: 40 Return, 88 keypad Enter
        if (event.key() != 40 && event.key() != 88) return super.keyPressed(event);
        // a line starting with "/" runs as a command, any other non-blank line is sent as chat
        String message = input.getValue().trim();
        if (!message.isEmpty() && minecraft.getConnection() != null) {
            if (message.startsWith("/")) minecraft.getConnection().sendCommand(message.substring(1));
            else minecraft.getConnection().sendChat(message);
        }
        minecraft.gui.setScreen(null);
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
