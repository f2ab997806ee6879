package com.britenix.reignofnether.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Client side: who is in the RTS match, and whether the local player is. */
public class PlayerClientEvents {

    public static boolean isRTSPlayer = false;
    public static final List<String> rtsPlayerNames = new ArrayList<>();

    static void setRTSPlayers(List<String> names) {
        rtsPlayerNames.clear();
        rtsPlayerNames.addAll(names);
        Minecraft mc = Minecraft.getInstance();
        // The flag is worked out again from each new list. It stays false while there is no local
        // player yet, even if the name is listed.
        isRTSPlayer = mc.player != null && names.contains(mc.player.getName().getString());
    }
}
