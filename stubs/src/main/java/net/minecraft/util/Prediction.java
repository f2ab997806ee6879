// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

/** Whether an action was predicted by the client; carries nothing here. */
public record Prediction(int id) {
    public static final Prediction NONE = new Prediction(0);
}
