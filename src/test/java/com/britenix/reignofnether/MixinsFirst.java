package com.britenix.reignofnether;

import net.fabricmc.loader.launch.Launcher;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Installs the mod's mixins before JUnit loads any test class, as the loader does before the game's classes load. */
public class MixinsFirst implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Must run before any test class loads, because classes already loaded don't receive the
        // mixins.
        Launcher.installMixins();
    }
}
