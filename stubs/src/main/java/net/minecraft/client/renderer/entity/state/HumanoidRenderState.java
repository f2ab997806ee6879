// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float swimAmount;
    public float attackTime;
    public HumanoidArm attackArm = HumanoidArm.RIGHT;
    public boolean isCrouching;
    public boolean isPassenger;
    public boolean isUsingItem;
}
