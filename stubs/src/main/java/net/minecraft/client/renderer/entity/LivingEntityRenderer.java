// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A model-based renderer with layers: submit poses the stack, poses the model, then runs each layer. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final ItemModelResolver itemModelResolver;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    static void extractLiving(LivingEntity entity, LivingEntityRenderState state, float partialTicks) {
        state.bodyRot = entity.yBodyRot;
        state.yRot = Mth.wrapDegrees(entity.yHeadRot - entity.yBodyRot);
        state.xRot = entity.getXRot();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTicks : 0.0F;
        Vec3 motion = entity.getDeltaMovement();
        // Walk speed is made here from horizontal motion times four, capped at 1, rather than read
        // from the entity's walk animation as in the game.
        float speed = (float) Math.min(1.0, Math.sqrt(motion.x * motion.x + motion.z * motion.z) * 4.0);
        state.walkAnimationSpeed = speed;
        state.walkAnimationPos = (entity.tickCount + partialTicks) * speed;
        // The game also shows the red overlay while the entity is hurt; here only dying sets it.
        state.hasRedOverlay = entity.deathTime > 0;
        // The game sets this only when the entity is invisible to the local player; copying
        // isInvisible means an invisible entity is never drawn translucent here.
        state.isInvisibleToPlayer = state.isInvisible;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        boolean bodyVisible = !state.isInvisible;
        boolean translucent = !bodyVisible && !state.isInvisibleToPlayer;
        RenderType renderType = getRenderType(state, bodyVisible, translucent, state.appearsGlowing());
        if (renderType != null)
            collector.submitModel(model, state, poseStack, renderType, state.lightCoords,
                    getOverlayCoords(state, getWhiteOverlayProgress(state)), getModelTint(state), null,
                    state.outlineColor);
        if (!state.isInvisible || state.appearsGlowing())
            for (RenderLayer<S, M> layer : layers)
                layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        poseStack.popPose();
    }

    protected int getModelTint(S state) {
        return -1;
    }

    protected float getWhiteOverlayProgress(S state) {
        return 0.0F;
    }

    protected @Nullable RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        Identifier texture = getTextureLocation(state);
        if (translucent) return RenderTypes.entityTranslucent(texture);
        if (bodyVisible) return model.renderType(texture);
        return glowing ? RenderTypes.outline(texture) : null;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }

    protected float getFlipDegrees() {
        return 90.0F;
    }

    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float scale) {
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0.0F) {
            float progress = Math.min(1.0F, (float) Math.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F));
            poseStack.rotate(Axis.ZP.rotationDegrees(progress * getFlipDegrees()));
        }
    }

    protected void scale(S state, PoseStack poseStack) {
    }
}
