// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

/** A texture whose pixels the mod writes; upload does nothing. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public DynamicTexture(NativeImage pixels) {
        this(() -> "Dynamic texture", pixels);
    }

    public DynamicTexture(String label, int width, int height, boolean useCalloc) {
        this(() -> label, new NativeImage(width, height, useCalloc));
    }

    public NativeImage getPixels() { return pixels; }

    public void setPixels(NativeImage pixels) { this.pixels = pixels; }

    public String getLabel() { return label.get(); }

    /**
     * Uploads nothing here; the game copies the pixels to the GPU.
     */
    public void upload() {}

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
