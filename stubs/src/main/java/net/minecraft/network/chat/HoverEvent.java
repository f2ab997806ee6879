// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.chat;

/** What hovering over a piece of chat shows. */
public interface HoverEvent {
    Action action();

    enum Action { SHOW_TEXT, SHOW_ITEM, SHOW_ENTITY }

    record ShowText(Component value) implements HoverEvent { public Action action() { return Action.SHOW_TEXT; } }
}
