// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

/** Full-screen overlays for the camera's block or fluid; draws nothing. */
public class ScreenEffectRenderer {
    public void submit(float partialTicks, SubmitNodeCollector collector, PlayerRenderState playerState,
                       CameraRenderState cameraState, boolean hideGui) {
    }
}
