package com.britenix.reignofnether.maps;

import com.britenix.reignofnether.ReignOfNether;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.FileUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

/**
 * Ready-made maps shipped inside the mod as zips, and putting them among the player's saves.
 */
public final class RonMaps {

    /**
     * A map among the ready-made ones: its name and description are in the language file under maps.reignofnether.&lt;id&gt;, its preview is textures/maps/&lt;id&gt;.png.
     */
    public record MapInfo(String id, int players, int size) {
        public String nameKey() { return "maps.reignofnether." + id; }
        public String descKey() { return "maps.reignofnether." + id + ".desc"; }
        public Identifier preview() {
            return Identifier.fromNamespaceAndPath("reignofnether", "textures/maps/" + id + ".png");
        }
    }

    /**
     * The ready-made maps offered on the maps screen.
     */
    public static final List<MapInfo> MAPS = List.of(
            new MapInfo("big_island", 3, 512),
            new MapInfo("crown_archipelago", 3, 520)
    );

    private RonMaps() {}

    /**
     * Unpacks the map into a new folder among the saves and sets it up: creative, commands allowed, no saved player, at least easy difficulty.
     *
     * @return the name of the folder
     */
    public static String install(MapInfo map) throws IOException {
        Path saves = Minecraft.getInstance().getLevelSource().getBaseDir();
        // Picks a folder name under saves not yet taken, so installing the same map twice makes a
        // second world rather than overwriting the first.
        String folder = FileUtil.findAvailableName(saves, "RoN " + I18n.get(map.nameKey()), "");
        Path dir = saves.resolve(folder).normalize();
        Files.createDirectories(dir);

        // The map zip is read from the mod's own resources; null here means it was not packed in.
        try (InputStream raw = RonMaps.class.getResourceAsStream("/ron_maps/" + map.id() + ".zip")) {
            if (raw == null) throw new IOException("the map isn't in the mod: ron_maps/" + map.id() + ".zip");
            try (ZipInputStream zip = new ZipInputStream(raw)) {
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    // we check where we're copying every file: a zip filled with "../" will not yank us out of our save's folder
                    Path out = dir.resolve(e.getName()).normalize();
                    // Entries that would land outside the save folder after normalising are
                    // skipped silently.
                    if (!out.startsWith(dir)) continue;
                    if (e.isDirectory()) {
                        Files.createDirectories(out);
                    } else {
                        Files.createDirectories(out.getParent());
                        // The zip stream is positioned at the current entry, so this copies just
                        // that entry's bytes.
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }

        // rename the level to its folder, drop the stored player, and open it in creative with commands allowed
        File levelDat = dir.resolve("level.dat").toFile();
        // level.dat must be among the zip's entries; without it the read throws and the
        // half-unpacked folder stays behind.
        CompoundTag root = NbtIo.readCompressed(levelDat);
        CompoundTag data = root.getCompoundOrEmpty("Data");
        data.putString("LevelName",     folder);
        // Without the stored player the joining player starts fresh at the world spawn.
        data.remove("Player");
        data.putInt("GameType",      1);
        data.putBoolean("allowCommands", true);
        // Peaceful is 0, so a peaceful map is raised to easy; higher difficulties are kept.
        if (data.getByteOr("Difficulty", (byte) 0) == 0) {
            data.putByte("Difficulty", (byte) 1);
        }
        root.put("Data", data);
        NbtIo.writeCompressed(root, levelDat);

        ReignOfNether.LOGGER.info("Ready-made map {} put among the worlds as {}", map.id(), folder);
        return folder;
    }

    /**
     * Puts the map among the saves, then opens it.
     * "back" is the screen handed to the level loading as the one to return to.
     */
    public static void play(MapInfo map, Screen back) throws IOException {
        String folder = install(map);
        // Only runs once install has finished writing level.dat, so the level opens with the
        // changed settings.
        Minecraft mc = Minecraft.getInstance();
        mc.createWorldOpenFlows().openWorld(folder, () -> mc.gui.setScreen(back));
    }
}
