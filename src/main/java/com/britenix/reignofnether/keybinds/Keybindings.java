package com.britenix.reignofnether.keybinds;

import java.util.ArrayList;
import java.util.List;

/** The mod's hotkeys (SDL scancodes). */
public class Keybindings {
    public static final String CATEGORY = "key.categories.reignofnether";
    /**
     * add fills this as each static field below initialises, in declaration order. It must stay
     * declared above those fields, or it would still be null when they call add.
     */
    private static final List<Keybinding> ALL = new ArrayList<>();

    // ability and production hotkeys
    public static final Keybinding keyQ = add("q", 20);
    public static final Keybinding keyW = add("w", 26);
    public static final Keybinding keyE = add("e", 8);
    public static final Keybinding keyR = add("r", 21);
    public static final Keybinding keyG = add("g", 10);

    // modifiers: queueing orders (shift), chaining walls (ctrl)
    public static final Keybinding shiftMod = add(new Keybinding("shift", 225, 229));
    public static final Keybinding ctrlMod = add(new Keybinding("ctrl", 224, 228));

    // orthoview camera: arrow keys pan, comma/period rotate, F12 toggles the view
    public static final Keybinding panPlusX = add("pan_plus_x", 79);
    public static final Keybinding panMinusX = add("pan_minus_x", 80);
    public static final Keybinding panPlusZ = add("pan_plus_z", 81);
    public static final Keybinding panMinusZ = add("pan_minus_z", 82);
    public static final Keybinding rotateCamLeft = add("rotate_cam_left", 54);
    public static final Keybinding rotateCamRight = add("rotate_cam_right", 55);
    public static final Keybinding toggleOrthoview = add("toggle_orthoview", 69);

    // drops an armed cursor action, closes the orthoview screen's modes
    public static final Keybinding cancel = add("cancel", 41);

    /**
     * Every hotkey must go through add to be in getAll.
     */
    private static Keybinding add(String name, int key) {
        return add(new Keybinding(name, key));
    }

    private static Keybinding add(Keybinding k) {
        ALL.add(k);
        return k;
    }

    /** Every hotkey, for the start to register their key mappings with the host. */
    public static List<Keybinding> getAll() {
        // This returns the list itself rather than a copy, so anything added to it is registered
        // as well.
        return ALL;
    }
}
