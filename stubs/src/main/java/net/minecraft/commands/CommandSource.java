// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's output goes (a player, the server console). */
public interface CommandSource {
    /**
     * The game's NULL refuses all output; this one accepts it.
     */
    CommandSource NULL = c -> {};

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() { return true; }
    default boolean acceptsFailure() { return true; }
    default boolean shouldInformAdmins() { return false; }
}
