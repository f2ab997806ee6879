package com.britenix.reignofnether.tutorial;

/** Whether the tutorial runs; while it does, steps such as founding a nation are skipped. Off unless turned on. */
public class TutorialClientEvents {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
