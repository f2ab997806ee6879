// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends MobRenderer<T, S, M> {
    private final M adultModel;
    private final M babyModel;

    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        this(context, model, model, shadowRadius, CustomHeadLayer.Transforms.DEFAULT);
    }

    /**
     * headTransforms is ignored and no layers are added, while the game's constructor adds head,
     * wings and held-item layers here.
     */
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, M babyModel, float shadowRadius,
                               CustomHeadLayer.Transforms headTransforms) {
        super(context, model, shadowRadius);
        this.adultModel = model;
        this.babyModel = babyModel;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        extractHumanoidRenderState(entity, state, partialTicks, itemModelResolver);
        model = state.isBaby ? babyModel : adultModel;
    }

    public static void extractHumanoidRenderState(LivingEntity entity, HumanoidRenderState state, float partialTicks,
                                                  ItemModelResolver itemModelResolver) {
        state.isPassenger = entity.isPassenger();
        state.attackTime = entity.getSwingAnimation(partialTicks);
    }

    @Override
    protected void scale(S state, PoseStack poseStack) {
        if (state.isBaby) poseStack.scale(0.5F, 0.5F, 0.5F);
    }
}
