package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.modelling.models.ShipModelParts;
import com.britenix.reignofnether.unit.units.nations.ShipUnit;
import com.britenix.reignofnether.unit.units.nations.WarshipUnit;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Common renderer for ship units. Adds a sail layer and one nation flag layer per entry of
 * {@code pennants} (five values each). {@code waterline} is the body-local Y the hull rocks about.
 */
public class ShipRenderer<T extends ShipUnit, M extends EntityModel<? super UnitRenderState>>
        extends UnitMobRenderer<T, M> {

    private final float waterline;

    public static class State extends UnitRenderState {
        public float sinkProgress;
    }

    /**
     * Each pennants entry needs at least five floats, which are passed in order to
     * NationFlagLayer; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public ShipRenderer(EntityRendererProvider.Context ctx, M model, float waterline,
                        List<ShipSailLayer.Sail> sails, float[]... pennants) {
        // No shadow is cast, since the hull sits in water.
        super(ctx, model, 0.0F);
        this.waterline = waterline;
        addLayer(new ShipSailLayer<>(this, sails));
        for (float[] mast : pennants) {
            addLayer(new NationFlagLayer<>(this, mast[0], mast[1], mast[2], mast[3], mast[4]));
        }
    }

    @Override
    public UnitRenderState createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, UnitRenderState renderState, float partialTicks) {
        super.extractRenderState(entity, renderState, partialTicks);
        State state = (State) renderState;
        // Sinking runs over 100 ticks of deathTime, so sinkProgress goes from 0 to 1 and then
        // holds at 1; for example, deathTime 50 gives 0.5.
        state.sinkProgress = entity.deathTime > 0 ? Math.min(1.0F, (entity.deathTime + partialTicks) / 100.0F) : 0.0F;
        // Keep the stock death effect (model turned sideways + red flash) off: the ship instead
        // rolls over via setupRotations
        if (entity.deathTime > 0) {
            state.deathTime = 0;
            state.hasRedOverlay = false;
        }
    }

    @Override
    public Identifier getTextureLocation(T entity) {
        return ShipModelParts.TEXTURE;
    }

    @Override
    protected AABB getBoundingBoxForCulling(T entity, float partialTicks) {
        // Uses the entity's own culling box so tall masts and sails aren't culled when the hull is
        // off screen.
        return entity.getBoundingBoxForCulling();
    }

    protected float getFlipDegrees() {
        return 0.0F;
    }

    @Override
    protected void setupRotations(UnitRenderState renderState, PoseStack poseStack, float bodyRot, float scale) {
        State state = (State) renderState;
        T entity = (T) state.entity;
        float ageInTicks = state.ageInTicks;
        float partialTicks = state.partialTick;
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F - bodyRot));

        // Rock about the waterline rather than the entity origin
        float sway = entity.getId() * 1.7F;
        float roll = Mth.sin((ageInTicks + sway) * 0.07F) * 1.6F;
        float pitch = Mth.sin((ageInTicks + sway) * 0.05F + 1.0F) * 0.9F;
        // Over-swing the roll briefly when the ship turns
        float turnRate = Mth.wrapDegrees(entity.getYRot() - entity.yRotO);
        roll += Mth.clamp(turnRate * 1.3F, -5.0F, 5.0F);
        // Warships heel to one side, swinging back as heelTicks runs out
        if (entity instanceof WarshipUnit ww && ww.heelTicks > 0) {
            // p runs from about 1 down to 0 over 24 ticks; the cosine over 1.5π swings the heel
            // past level and back, so it settles at zero when heelTicks ends.
            float p = (ww.heelTicks - partialTicks) / 24.0F;
            float ease = 1.0F - p;
            roll += (-ww.heelSide * 6.0F) * p * Mth.cos(ease * Mth.PI * 1.5F);
        }
        if (state.sinkProgress > 0) {
            // Smoothstep 3p²−2p³ eases the capsize in and out; at sinkProgress 0.5 it gives 0.5,
            // which is 13° of roll and 7.5° of pitch.
            float p = state.sinkProgress * state.sinkProgress * (3.0F - 2.0F * state.sinkProgress);
            // The roll direction comes from whether the id is even or odd, so sinking ships don't
            // all capsize the same way.
            roll += p * 26.0F * (entity.getId() % 2 == 0 ? 1 : -1);
            pitch -= p * 15.0F;
        }
        // Translate, rotate and then translate back so the pivot is the waterline; the steps must
        // stay in this order.
        poseStack.translate(0.0F, waterline, 0.0F);
        poseStack.rotate(Axis.ZP.rotationDegrees(roll));
        poseStack.rotate(Axis.XP.rotationDegrees(pitch));
        poseStack.translate(0.0F, -waterline, 0.0F);
    }
}
