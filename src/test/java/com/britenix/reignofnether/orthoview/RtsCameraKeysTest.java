/*
 * Reads the private FILE path by reflection and checks that it ends in the config folder. It then
 * switches the WASD setting off and on, checking which key codes the camera claims and that the
 * properties file records the setting as "true".
 */
package com.britenix.reignofnether.orthoview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RtsCameraKeysTest {
    // the WASD camera setting is kept in config/reignofnether-client.properties
    @Test
    void theWasdSettingIsSavedAndTakesTheMovementKeys() throws Exception {
        // FILE is a private static field, so it is opened with setAccessible and read with a null
        // instance.
        Field where = RtsCameraKeys.class.getDeclaredField("FILE");
        where.setAccessible(true);
        Path file = (Path) where.get(null);
        // Only the last two path parts are compared, so the check holds whatever base directory
        // the path is resolved against.
        assertEquals(Path.of("config", "reignofnether-client.properties"), file.subpath(file.getNameCount() - 2, file.getNameCount()));
        Files.createDirectories(file.getParent()); // the loader makes the config folder at launch
        // The setting is switched off first, giving W a known unclaimed baseline.
        RtsCameraKeys.setWasd(false);
        assertFalse(RtsCameraKeys.takesKey(26));

        RtsCameraKeys.setWasd(true);
        assertTrue(RtsCameraKeys.isWasd());
        assertTrue(RtsCameraKeys.takesKey(26));   // W
        assertFalse(RtsCameraKeys.takesKey(20));  // Q stays with the HUD
        Properties saved = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            saved.load(r);
        }
        assertEquals("true", saved.getProperty("rtsCameraWasd"));
        // The setting is put back off so later tests in the same process start without WASD.
        RtsCameraKeys.setWasd(false);
    }
}
