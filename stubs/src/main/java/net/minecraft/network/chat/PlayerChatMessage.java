// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.chat;

import java.util.UUID;

/** A chat line a player sent (no signing here). */
public record PlayerChatMessage(UUID sender, String signedContent, Component decoratedContent) {
    public static PlayerChatMessage unsigned(UUID sender, String content) {
        return new PlayerChatMessage(sender, content, Component.literal(content));
    }
}
