package com.britenix.reignofnether.orthoview;

import com.mojang.blaze3d.platform.InputConstants;
import com.britenix.reignofnether.ReignOfNether;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Where a player's WASD setting lives between sessions: a properties file in the client's
 * config directory.
 */
public final class RtsCameraKeys {

    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("reignofnether-client.properties");

    private static final String KEY = "rtsCameraWasd";

    /**
     * Held in memory and loaded once.
     */
    private static Boolean wasd = null;

    private RtsCameraKeys() {
    }

    public static boolean isWasd() {
        // Loads lazily on first use; later calls never touch the file, so edits made to it while
        // running are not picked up.
        if (wasd == null) load();
        return wasd;
    }

    public static void setWasd(boolean value) {
        wasd = value;
        // Re-reads the file rather than writing only KEY, so any other settings already stored in
        // it are kept on save.
        Properties p = read();
        p.setProperty(KEY, Boolean.toString(value));
        try (Writer w = Files.newBufferedWriter(FILE)) {
            p.store(w, "Reign of Nether: this player's own settings");
        } catch (IOException e) {
            // The next launch just won't remember; the value itself was set.
            ReignOfNether.LOGGER.warn("Couldn't save {}: {}", FILE, e.toString());
        }
    }

    /**
     * The keys a test is holding, set directly; they count as held alongside the real keyboard.
     */
    public static final Set<Integer> heldByTest = new HashSet<>();

    public static boolean isHeld(int key) {
        // Either source alone is enough; the test set never hides a real key press.
        return heldByTest.contains(key) || InputConstants.isKeyDown(key);
    }

    /**
     * Whether the given key is taken by WASD camera movement right now.
     */
    public static boolean takesKey(int key) {
        // W, A, S, D as scancodes
        return isWasd() &&
                (key == 26 || key == 4 || key == 22
                        || key == 7);
    }

    private static void load() {
        // A missing file, missing key, unreadable file or any value other than "true"
        // (case-insensitive) all give false.
        wasd = Boolean.parseBoolean(read().getProperty(KEY, "false"));
    }

    private static Properties read() {
        Properties p = new Properties();
        // A missing file is not an error: it yields empty properties, and setWasd creates the file
        // on its first save.
        if (Files.isRegularFile(FILE)) {
            try (Reader r = Files.newBufferedReader(FILE)) {
                p.load(r);
            } catch (IOException e) {
                ReignOfNether.LOGGER.warn("Couldn't read {}: {}", FILE, e.toString());
            }
        }
        return p;
    }
}
