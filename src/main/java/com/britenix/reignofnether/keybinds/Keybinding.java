package com.britenix.reignofnether.keybinds;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/** A hotkey the HUD buttons and camera answer to: an SDL scancode, registered with the host as a key mapping. */
public class Keybinding {
    public final int key;
    // a second physical key that counts as the same one (right shift for shift, ...), or -1
    public final int altKey;
    public final KeyMapping keyMapping;
    // a test holds the key without a keyboard
    public boolean heldByTest = false;

    public Keybinding(String name, int key) {
        // -1 means there is no second key; isDown and matches then skip it.
        this(name, key, -1);
    }

    public Keybinding(String name, int key, int altKey) {
        this.key = key;
        this.altKey = altKey;
        // The mapping's translation key is key.reignofnether. plus the name, for example
        // key.reignofnether.q.
        this.keyMapping = new KeyMapping("key.reignofnether." + name, key, Keybindings.CATEGORY);
    }

    // read from the keyboard state rather than the mapping, so it works while the orthoview screen is open
    public boolean isDown() {
        return heldByTest || InputConstants.isKeyDown(key) || (altKey >= 0 && InputConstants.isKeyDown(altKey));
    }

    public boolean matches(int keyCode) {
        // The altKey >= 0 guard keeps a keyCode of -1 from matching a binding without a second
        // key.
        return keyCode == key || (altKey >= 0 && keyCode == altKey);
    }
}
