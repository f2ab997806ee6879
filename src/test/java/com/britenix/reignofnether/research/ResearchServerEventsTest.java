package com.britenix.reignofnether.research;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.treasury.EconomyMatch;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;

class ResearchServerEventsTest {

    // a cheat code typed into chat turns the cheat on and is not broadcast; a plain line reaches everyone
    @Test
    void cheatTypedIntoChatTurnsOnAndPlainChatIsBroadcast() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            type("greedisgood");
            assertTrue(ResearchServerEvents.playerHasCheat("A", "greedisgood"));
            assertTrue(m.told("A", "research.reignofnether.cheat_enabled", "greedisgood"));
            // The cheat line must not reach B as chat. This is checked before a plain line is
            // typed, so a broadcast of the cheat would show up here.
            assertFalse(m.told("B", "<A> greedisgood"));
            type("hello all");
            assertTrue(m.told("B", "<A> hello all"));
        }
    }

    // the chat opened (as the HUD's chat button opens it), the line typed, then Enter (SDL 40)
    private static void type(String line) {
        Minecraft mc = Minecraft.getInstance();
        long window = mc.getWindow().handle();
        // The chat screen is opened first, so the typed text and Enter become a chat line.
        mc.gui.setScreen(new ChatScreen(""));
        mc.keyboardHandler.textInput(window, line);
        // The same key event is sent with action 1 and then action 0, so Enter goes down and comes
        // up again.
        mc.keyboardHandler.keyPress(window, 1, new KeyEvent(40, 13, 0));
        mc.keyboardHandler.keyPress(window, 0, new KeyEvent(40, 13, 0));
        // One tick lets the server handle the sent line before the caller asserts on it.
        Launcher.tick(1);
    }
}
