package com.britenix.reignofnether.tutorial;

/** Whether the tutorial runs; while it does, steps such as founding a nation are skipped. Nothing turns it on yet. */
public class TutorialClientEvents {
    /**
     * This is final and false, so isEnabled always returns false.
     */
    private static final boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}
