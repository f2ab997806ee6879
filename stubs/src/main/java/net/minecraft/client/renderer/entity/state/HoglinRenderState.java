// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class HoglinRenderState extends LivingEntityRenderState {
    public int attackAnimationRemainingTicks;
    public boolean isConverting;
}
