package com.britenix.reignofnether.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

class RonMapsTest {
    @Test
    void eachBundledMapInstallsAmongTheSavesAsCreativeWithCommands() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-maps").resolve("world"), "Player");
        try {
            Minecraft mc = Minecraft.getInstance();
            MapsScreen screen = new MapsScreen(null);
            mc.gui.setScreen(screen);
            screen.extractRenderState(new GuiGraphicsExtractor(screen.width, screen.height), 0, 0, 0f);
            assertInstanceOf(MapsScreen.class, mc.gui.screen());

            Path saves = mc.getLevelSource().getBaseDir();
            for (RonMaps.MapInfo map : RonMaps.MAPS) {
                String folder = RonMaps.install(map);
                Path levelDat = saves.resolve(folder).resolve("level.dat");
                assertTrue(Files.isRegularFile(levelDat), map.id());
                CompoundTag data = NbtIo.readCompressed(levelDat.toFile()).getCompoundOrEmpty("Data");
                assertEquals(folder, data.getStringOr("LevelName", ""));
                assertEquals(1, data.getIntOr("GameType", 0));
                assertTrue(data.getBooleanOr("allowCommands", false));
                // the bundled maps are not peaceful: their difficulty is kept
                assertEquals(2, data.getByteOr("Difficulty", (byte) 0));
            }
            // a second install of the same map makes a second world beside the first
            String again = RonMaps.install(RonMaps.MAPS.get(0));
            assertTrue(again.endsWith("(1)"), again);
        } finally {
            Launcher.stop();
        }
    }
}
