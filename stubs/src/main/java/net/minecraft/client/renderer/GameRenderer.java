// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

/** Owns the main camera and frame buffer; draws nothing. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    /**
     * Fixed size here; Minecraft's resizes with the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void renderItemInHand(CameraRenderState cameraState, PlayerRenderState playerState, GpuTextureView depth) {
    }
}
