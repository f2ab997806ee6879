/*
 * Keeps one 30 by 20 dynamic texture per nation owner name, creating it on the first update and
 * copying the nation's flag pixels into it so the flag can be drawn through its registered
 * Identifier. update does this work on the render thread. remove and clear drop the map entries
 * and release the texture through the client's executor. getLocation returns null for owners never
 * updated or already removed.
 */
package com.britenix.reignofnether.nation;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Registers nations' custom 30x20 flags as dynamic textures at runtime
 * so they can be drawn like any other texture.
 */
public class NationFlagTextures {

    /** keyed by nation owner name */
    private static final Map<String, DynamicTexture> textures = new HashMap<>();
    /**
     * Holds the same keys as textures; remove takes an owner out of both maps together.
     */
    private static final Map<String, Identifier> locations = new HashMap<>();
    /**
     * Makes texture paths unique and is never reset, so an owner added again after remove gets a
     * new path.
     */
    private static int nextId = 0;

    public static Identifier getLocation(String ownerName) {
        return locations.get(ownerName);
    }

    /** Creates the nation's texture if needed and uploads its current flag, on the render thread. */
    public static void update(Nation nation) {
        Runnable task = () -> {
            DynamicTexture tex = textures.get(nation.ownerName);
            if (tex == null) {
                tex = new DynamicTexture("Reign of Nether nation flag", 30, 20, false);
                Identifier rl = Identifier.fromNamespaceAndPath(
                        "reignofnether", "dynamic/nation_flag_" + (nextId++));
                Minecraft.getInstance().getTextureManager().register(rl, tex);
                textures.put(nation.ownerName, tex);
                locations.put(nation.ownerName, rl);
            }
            writePixels(tex, nation.flag);
        };
        // Texture registration and upload belong on the render thread, so calls from other threads
        // hand the task to the client's executor.
        if (RenderSystem.isOnRenderThread())
            task.run();
        else
            Minecraft.getInstance().execute(task::run);
    }

    /**
     * flag is read row by row, with pixel (x, y) at index y * 30 + x, so it needs at least 600
     * entries. If the texture has no image, nothing is written or uploaded.
     */
    public static void writePixels(DynamicTexture tex, int[] flag) {
        NativeImage pixels = tex.getPixels();
        if (pixels == null)
            return;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 30; x++) {
                pixels.setPixelABGR(x, y, toABGR(flag[y * 30 + x]));
            }
        }
        tex.upload();
    }

    /** Flag pixels are 0xRRGGBB, NativeImage expects ABGR. */
    public static int toABGR(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Alpha is forced to opaque, and red and blue swap places: 0x336699 becomes 0xFF996633.
        return 0xFF000000 | (b << 16) | (g << 8) | r;
    }

    public static void remove(String ownerName) {
        Identifier rl = locations.remove(ownerName);
        DynamicTexture tex = textures.remove(ownerName);
        // The texture is released only when both maps held the owner.
        if (rl != null && tex != null)
            Minecraft.getInstance().execute(() ->
                    Minecraft.getInstance().getTextureManager().release(rl));
    }

    public static void clear() {
        // Copies the keys first, because remove changes locations while the loop runs.
        for (String owner : locations.keySet().toArray(new String[0]))
            remove(owner);
    }
}
