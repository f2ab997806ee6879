// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

/** Nothing is drawn, so no picture is written; the callback hears that. */
public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        // Minecraft saves a PNG under the screenshots folder; this stub never writes a file.
        callback.accept(Component.literal("Screenshot " + name + " not taken: nothing is drawn"));
    }
}
