// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.chat;

import java.net.URI;

/** What clicking a piece of chat does. */
public interface ClickEvent {
    Action action();

    enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD, CHANGE_PAGE }

    record RunCommand(String command) implements ClickEvent { public Action action() { return Action.RUN_COMMAND; } }
    record SuggestCommand(String command) implements ClickEvent { public Action action() { return Action.SUGGEST_COMMAND; } }
    record OpenUrl(URI uri) implements ClickEvent { public Action action() { return Action.OPEN_URL; } }
    record CopyToClipboard(String value) implements ClickEvent { public Action action() { return Action.COPY_TO_CLIPBOARD; } }
    record ChangePage(int page) implements ClickEvent { public Action action() { return Action.CHANGE_PAGE; } }
}
