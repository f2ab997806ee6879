/*
 * Checks the bundled maps in two ways. One test installs each map directly and reads back its
 * level.dat. The other reaches the maps screen from the world list and presses a card's Play
 * button. Each test first starts a throwaway world so that Minecraft's instance and its saves
 * directory exist, and stops it in finally.
 */
package com.britenix.reignofnether.maps;

import static com.britenix.reignofnether.ClientInput.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.FileUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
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
            // One render pass at mouse 0, 0 with no partial tick runs the screen's drawing once
            // before its presence is checked.
            screen.extractRenderState(new GuiGraphicsExtractor(screen.width, screen.height), 0, 0, 0f);
            assertInstanceOf(MapsScreen.class, mc.gui.screen());

            Path saves = mc.getLevelSource().getBaseDir();
            for (RonMaps.MapInfo map : RonMaps.MAPS) {
                // install returns the folder name it used under the saves directory, which the
                // checks below resolve against.
                String folder = RonMaps.install(map);
                Path levelDat = saves.resolve(folder).resolve("level.dat");
                assertTrue(Files.isRegularFile(levelDat), map.id());
                // The getters' defaults turn a missing tag into a failed assertion rather than an
                // exception, since 0, false and "" all differ from the expected values.
                CompoundTag data = NbtIo.readCompressed(levelDat.toFile()).getCompoundOrEmpty("Data");
                assertEquals(folder, data.getStringOr("LevelName", ""));
                // GameType 1 is creative in Minecraft's numbering.
                assertEquals(1, data.getIntOr("GameType", 0));
                assertTrue(data.getBooleanOr("allowCommands", false));
                // the bundled maps are not peaceful: their difficulty is kept
                assertEquals(2, data.getByteOr("Difficulty", (byte) 0));
            }
            // a second install of the same map makes a second world beside the first
            String again = RonMaps.install(RonMaps.MAPS.get(0));
            // The folder name is taken, so the second install gets the "(1)" suffix.
            assertTrue(again.endsWith("(1)"), again);
        } finally {
            Launcher.stop();
        }
    }

    // the list of worlds has a maps button; it opens the maps, whose Play puts the map among the saves
    @Test
    void worldListMapsButtonOpensTheMapsAndPlayInstalls() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-maps").resolve("world"), "Player");
        try {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new SelectWorldScreen(new TitleScreen()));
            // Finds the widget whose message is the maps translation key. It yields null when
            // absent, so the assertNotNull fails clearly.
            AbstractWidget button = (AbstractWidget) mc.gui.screen().children().stream()
                    .filter(c -> c instanceof AbstractWidget w && w.getMessage().getContents() instanceof TranslatableContents t
                            && t.getKey().equals("maps.reignofnether.button"))
                    .findFirst().orElse(null);
            assertNotNull(button);
            // Clicks 5 px inside the button's top-left corner.
            click(1, button.getX() + 5, button.getY() + 5);
            MapsScreen maps = assertInstanceOf(MapsScreen.class, mc.gui.screen());
            maps.extractRenderState(new GuiGraphicsExtractor(maps.width, maps.height), 0, 0, 0f);
            // the second card's Play (the first map's saves are the other test's), 60 px above the
            // panel's bottom, as MapsScreen lays the cards out
            int pw = Math.min(600, maps.width - 24), ph = Math.min(360, maps.height - 24);
            Path saves = mc.getLevelSource().getBaseDir();
            // The expected folder is worked out before the click, because after installing, the
            // name would already be taken.
            String folder = FileUtil.findAvailableName(saves, "RoN Crown Archipelago", "");
            // For example, on an 854 by 480 screen, pw is 600 and ph is 360. The click lands at x
            // = 127 + 14 + 280 + 12 + 15 = 448 and y = 60 + 360 - 60 + 5 = 365.
            click(1, (maps.width - pw) / 2 + 14 + (pw - 40) / 2 + 12 + 15, (maps.height - ph) / 2 + ph - 60 + 5);
            assertTrue(Files.isRegularFile(saves.resolve(folder).resolve("level.dat")), folder);
        } finally {
            Launcher.stop();
        }
    }
}
