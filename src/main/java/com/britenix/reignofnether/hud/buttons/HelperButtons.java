package com.britenix.reignofnether.hud.buttons;

import com.britenix.reignofnether.hud.Button;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.network.chat.Style;

/** HUD buttons that are always there in orthoview. */
public class HelperButtons {
    // opens the chat, which the orthoview screen otherwise has no key for
    public static final Button chatButton = new Button(
            "Chat", 14,
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/writable_book.png"),
            null,
            () -> false,
            () -> false,
            () -> true,
            () -> Minecraft.getInstance().gui.setScreen(new ChatScreen("")),
            null,
            List.of(FormattedCharSequence.forward("Chat", Style.EMPTY))
    );
}
