/*
 * Cross-checks the mixin config against the compiled classes, then boots a world to check that
 * every mixin applied and that a command posts a CommandEvent. Names from the config's "mixins"
 * and "client" arrays go into one sorted set. Class files under the mixin package whose names end
 * in Mixin or Accessor become dotted names relative to that package, and the two sets must be
 * equal. The listener is registered before the launch so that the command is heard.
 */
package com.britenix.reignofnether.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.forge.common.MinecraftForge;
import com.britenix.reignofnether.forge.event.CommandEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.fabricmc.loader.launch.Launcher;
import net.fabricmc.loader.launch.MixinLoader;

import org.junit.jupiter.api.Test;

class MixinsTest {
    /**
     * Filled by the listener and read only after the command has run.
     */
    static final List<String> commands = new ArrayList<>();

    public static class Listener {
        @SubscribeEvent
        public static void onCommand(CommandEvent evt) {
            // The reader's string is the command text without its slash, which is why "help" is
            // expected.
            commands.add(evt.getParseResults().getReader().getString());
        }
    }

    @Test
    void everyMixinIsInTheConfigAppliesAndTheEventMixinsPost() throws Exception {
        TreeSet<String> named = new TreeSet<>();
        try (InputStreamReader r = new InputStreamReader(
                getClass().getResourceAsStream("/reignofnether.mixins.json"), StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(r).getAsJsonObject();
            for (String side : new String[] {"mixins", "client"})
                for (JsonElement e : config.getAsJsonArray(side))
                    named.add(e.getAsString());
        }
        // The code-source location of the mod's classes, resolved down to the mixin package
        // directory that Files.walk then scans.
        Path dir = Path.of(ReignOfNether.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/britenix/reignofnether/mixin");
        TreeSet<String> compiled = new TreeSet<>();
        try (Stream<Path> files = Files.walk(dir)) {
            files.map(f -> dir.relativize(f).toString())
                    .filter(f -> f.endsWith("Mixin.class") || f.endsWith("Accessor.class"))
                    .forEach(f -> compiled.add(f.substring(0, f.length() - 6).replace('/', '.')));
        }
        assertEquals(named, compiled);

        MinecraftForge.EVENT_BUS.register(Listener.class);
        Launcher.start(Files.createTempDirectory("ron-mixins").resolve("world"), "Player");
        try {
            // An empty failure list means every mixin applied at launch.
            assertEquals(List.of(), MixinLoader.failures());
            Launcher.server().getCommands().performPrefixedCommand(Launcher.player().createCommandSourceStack(), "/help");
            assertTrue(commands.contains("help"), commands.toString());
        } finally {
            Launcher.stop();
        }
    }
}
