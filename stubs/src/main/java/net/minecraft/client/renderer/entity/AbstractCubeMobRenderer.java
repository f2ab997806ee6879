// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.world.entity.Mob;

/** Slime-like cubes: scaled by size and squashed by squish. */
public abstract class AbstractCubeMobRenderer<T extends Mob, S extends SlimeRenderState, M extends EntityModel<? super S>>
        extends MobRenderer<T, S, M> {
    public AbstractCubeMobRenderer(EntityRendererProvider.Context context, M model) {
        super(context, model, 0.25F);
    }

    @Override
    protected void scale(S state, PoseStack poseStack) {
        downscaleSlightly(poseStack);
        applySizeAndSquish(state, poseStack);
    }

    protected void downscaleSlightly(PoseStack poseStack) {
        poseStack.scale(0.999F, 0.999F, 0.999F);
    }

    protected void applySizeAndSquish(SlimeRenderState state, PoseStack poseStack) {
        float size = state.size;
        float squish = state.squish / (size * 0.5F + 1.0F);
        float stretch = 1.0F / (squish + 1.0F);
        poseStack.scale(stretch * size, size / stretch, stretch * size);
    }
}
