/*
 * Registers the mod's model layers and per-unit entity renderers at client start, and fills a
 * shared UnitRenderState for unit renderers each frame. register() does all the layer
 * registrations before any renderer registration, and the three ship factories bake those layers
 * when they run. Warships, flagships and transport ships share one generic ShipRenderer that takes
 * the model and its part groups. Four piglin unit types share PiglinUnitRenderer. fill() copies
 * entity, timing and riding data into the state, with riding decided by ridesSitting.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.modelling.models.CannonModel;
import com.britenix.reignofnether.unit.modelling.models.FlagshipModel;
import com.britenix.reignofnether.unit.modelling.models.SulfurCubeModel;
import com.britenix.reignofnether.unit.modelling.models.TransportShipModel;
import com.britenix.reignofnether.unit.modelling.models.VillagerUnitModel;
import com.britenix.reignofnether.unit.modelling.models.WarshipModel;
import com.britenix.reignofnether.unit.units.nations.TransportShipUnit;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared per-frame render-state filler for unit renderers.
 * Call once per frame to populate the {@link UnitRenderState}.
 */
public final class UnitRenderers {
    /**
     * Only static members, so no instances are made.
     */
    private UnitRenderers() {}

    /** Client start: the mod's model layers and the renderer of each unit type that has one. */
    public static void register() {
        EntityModelSet.register(CannonModel.LAYER_LOCATION, CannonModel::createBodyLayer);
        EntityModelSet.register(SulfurCubeModel.LAYER_LOCATION, SulfurCubeModel::createBodyLayer);
        EntityModelSet.register(VillagerUnitModel.LAYER_LOCATION, VillagerUnitModel::createBodyLayer);
        EntityModelSet.register(WarshipModel.LAYER_LOCATION, WarshipModel::createBodyLayer);
        EntityModelSet.register(FlagshipModel.LAYER_LOCATION, FlagshipModel::createBodyLayer);
        EntityModelSet.register(TransportShipModel.LAYER_LOCATION, TransportShipModel::createBodyLayer);

        // Unit types with their own renderer class register its constructor directly as the
        // factory.
        EntityRenderDispatcher.register(EntityRegistrar.CANNON_UNIT.get(), CannonRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.SPY_UNIT.get(), SpyUnitRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.SULFUR_CUBE_UNIT.get(), SulfurCubeRenderer::new);
        // Each ship factory builds its model from the baked layer and passes the model's
        // waterline, sails and pennant parts to ShipRenderer; the flagship passes PENNANTS where
        // the other two pass a single PENNANT.
        EntityRenderDispatcher.register(EntityRegistrar.WARSHIP_UNIT.get(), ctx -> new ShipRenderer<>(ctx,
                new WarshipModel(ctx.bakeLayer(WarshipModel.LAYER_LOCATION)), WarshipModel.WATERLINE,
                WarshipModel.SAILS, WarshipModel.PENNANT));
        EntityRenderDispatcher.register(EntityRegistrar.FLAGSHIP_UNIT.get(), ctx -> new ShipRenderer<>(ctx,
                new FlagshipModel(ctx.bakeLayer(FlagshipModel.LAYER_LOCATION)), FlagshipModel.WATERLINE,
                FlagshipModel.SAILS, FlagshipModel.PENNANTS));
        EntityRenderDispatcher.register(EntityRegistrar.TRANSPORT_SHIP_UNIT.get(), ctx -> new ShipRenderer<>(ctx,
                new TransportShipModel(ctx.bakeLayer(TransportShipModel.LAYER_LOCATION)), TransportShipModel.WATERLINE,
                TransportShipModel.SAILS, TransportShipModel.PENNANT));
        EntityRenderDispatcher.register(EntityRegistrar.IRON_COLOSSUS_UNIT.get(), IronColossusRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.WAR_BOAR_UNIT.get(), WarBoarRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.WITHER_HERO_UNIT.get(), WitherHeroRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.GHAST_UNIT.get(), GhastUnitRenderer::new);
        // Grunt, brute, headhunter and zombie piglin all use the same renderer class.
        EntityRenderDispatcher.register(EntityRegistrar.GRUNT_UNIT.get(), PiglinUnitRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.BRUTE_UNIT.get(), PiglinUnitRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.HEADHUNTER_UNIT.get(), PiglinUnitRenderer::new);
        EntityRenderDispatcher.register(EntityRegistrar.ZOMBIE_PIGLIN_UNIT.get(), PiglinUnitRenderer::new);
    }

    /**
     * Every field is set on each call, so nothing from an earlier entity or frame carries over;
     * animAdvanced is reset to false. isPassenger is set from riding, not from
     * entity.isPassenger(), so a rider of a transport ship that is told not to sit reads as
     * neither riding nor a passenger. attackTime is the swing progress at this partial tick.
     */
    public static void fill(LivingEntity entity, UnitRenderState state, float partialTicks) {
        state.entity = entity;
        state.partialTick = partialTicks;
        state.riding = ridesSitting(entity);
        state.isPassenger = state.riding;
        state.attackTime = entity.getSwingAnimation(partialTicks);
        state.animAdvanced = false;
    }

    /**
     * True for any passenger, except one on a {@link TransportShipUnit} whose
     * {@link TransportShipUnit#shouldRiderSit()} returns false.
     */
    public static boolean ridesSitting(LivingEntity entity) {
        // Examples: not riding gives false; riding a horse or a warship gives true; riding a
        // TransportShipUnit gives shouldRiderSit() itself, because the negated pattern match only
        // excludes ships whose rider should not sit.
        return entity.isPassenger()
                && !(entity.getVehicle() instanceof TransportShipUnit ship && !ship.shouldRiderSit());
    }
}
