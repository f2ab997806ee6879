// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Chat lines shown to the local player; each one also prints to stdout. */
public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addMessage(Component message) {
        // Minecraft's chat drops the oldest lines beyond 100; this stub keeps every line.
        messages.add(message);
        String name = minecraft.player == null ? "client" : minecraft.player.getName().getString();
        System.out.println("[" + name + "] " + message.getString());
    }

    public List<Component> getMessages() { return messages; }

    /** The chat's scale and width in the options' defaults: 1.0 and 320 pixels. */
    public double getScale() { return 1.0; }
    public int getWidth() { return 320; }
}
