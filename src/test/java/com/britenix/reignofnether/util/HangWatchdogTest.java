/*
 * Checks the hang watchdog: a thread named "RoN hang watchdog" runs once the client has started,
 * and the private check method writes a ron-hang report into the game's logs folder only when the
 * client tick's last feed is old. Instead of waiting on that thread, the test calls check by
 * reflection and sets the private lastClientTickMs field to fake a stall.
 */
package com.britenix.reignofnether.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.Launcher;

import org.junit.jupiter.api.Test;

class HangWatchdogTest {
    @Test
    void writesAReportWhenTheClientTickStopsFeedingIt() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-hang").resolve("world"), "Player");
        try {
            Launcher.tick(2);
            assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("RoN hang watchdog")),
                    "started with the client");
            Path logs = FabricLoader.getInstance().getGameDir().resolve("logs");
            Method check = HangWatchdog.class.getDeclaredMethod("check");
            check.setAccessible(true);

            check.invoke(null); // fed just now: no report
            assertEquals(0, reports(logs));

            // the client tick last fed it 31 s ago, as if the render thread had stalled
            Field last = HangWatchdog.class.getDeclaredField("lastClientTickMs");
            last.setAccessible(true);
            // Backdating the feed by 31 000 ms crosses any threshold of up to 31 s, while the
            // fresh feed above stayed under it; exactly one report must appear.
            last.setLong(null, System.currentTimeMillis() - 31_000);
            check.invoke(null);
            assertEquals(1, reports(logs));
        } finally {
            Launcher.stop();
        }
    }

    /**
     * Counts only files named ron-hang-<8 digits>-<6 digits>.txt; a logs folder that has not been
     * made yet counts as zero reports.
     */
    private static long reports(Path logs) throws Exception {
        if (!Files.isDirectory(logs)) return 0;
        try (Stream<Path> files = Files.list(logs)) {
            return files.filter(f -> f.getFileName().toString().matches("ron-hang-\\d{8}-\\d{6}\\.txt")).count();
        }
    }
}
