// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Keys (SDL scancodes) held down, as the keyboard handler reports them. */
public class InputConstants {
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    public static boolean isKeyDown(int key) { return DOWN.contains(key); }

    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }
}
