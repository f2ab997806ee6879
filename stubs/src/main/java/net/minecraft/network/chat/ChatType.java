// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.chat;

/** How a chat line is shown; only the bound sender name is kept. */
public final class ChatType {
    private ChatType() {}

    public record Bound(Component name) {
        public Component decorate(Component content) {
            // The "<name> " prefix is fixed here; Minecraft formats through the bound chat type's
            // decoration.
            return Component.literal("<" + name.getString() + "> ").append(content);
        }
    }
}
