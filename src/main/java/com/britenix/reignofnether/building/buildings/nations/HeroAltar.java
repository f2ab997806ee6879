/*
 * Builds an altar whose production queue summons its owner's hero instead of spawning a produced
 * unit: produceUnit hands off to summonHero. summonHero stops if the owner already has a living
 * hero anywhere. Otherwise it places the new hero at a free spot found by getSummonPos, turns it
 * toward the rally point, runs the subclass's effects and later orders it to the rally target. On
 * the client, tick scatters particles around the orb positions, which HeroAltarRenderer also reads
 * through getOrbCentre, getOrbShell and getOrbCore. The static helpers build the HUD build button,
 * which is gated on prerequisites, a one-altar-per-owner check and essence.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.astral.AstralState;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.research.ResearchClient;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.heroes.HeroProd;
import com.britenix.reignofnether.unit.units.heroes.HeroUnit;
import com.britenix.reignofnether.util.Later;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Altar that summons its owner's hero. Four orbs float above it (drawn by HeroAltarRenderer);
// only one hero per owner may be alive at a time.
public abstract class HeroAltar extends ProductionBuilding {

    /**
     * Shared by every altar subclass: the constructor copies its food, wood, ore and population
     * fields onto the building, and the build button's tooltip formats it.
     */
    public static final ResourceCost cost = ResourceCost.Building(0, 3_000, 3_500, 0);

    /** Essence needed to place an altar. */
    public static final float ESSENCE_COST = 1.0f;

    /** Orb positions (x, z) relative to the altar's min corner. */
    public static final int[][] ORBS = { {2, 2}, {12, 2}, {2, 12}, {12, 12} };
    private static final int ORB_Y = 16;  // height of the orbs above the min corner
    private static final int CENTRE = 7;  // offset of the altar's centre from the min corner

    /**
     * The relative block layout is turned into absolute positions from originPos and rotation
     * before reaching super. The Q-bound production button is created only on the client, since it
     * is a HUD element.
     */
    protected HeroAltar(Level level, BlockPos originPos, Rotation rotation, String ownerName,
                        ArrayList<BuildingBlock> relativeBlocks, String name, Block portraitBlock,
                        Identifier icon, Block startingBlock) {
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(relativeBlocks, level, originPos, rotation),
                false);
        this.name = name;
        this.ownerName = ownerName;
        this.portraitBlock = portraitBlock;
        this.icon = icon;
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popSupply = cost.population;
        this.buildTimeModifier = 1.8f;
        startingBlockTypes.add(startingBlock);
        if (level.isClientSide())
            this.productionButtons = List.of(HeroProd.getStartButton(this, Keybindings.keyQ));
    }

    public abstract String getNameKey();              // lang key of this altar
    public abstract EntityType<? extends Unit> getHeroType();
    public abstract String getHeroNameKey();
    public abstract Identifier getHeroIcon();

    /** Effects played where the hero appears. */
    protected abstract void playSummonEffects(ServerLevel level, Vec3 pos, LivingEntity hero);

    /** Particle drifting around the orbs on the client. */
    protected abstract ParticleOptions getOrbParticle();

    /** Blocks the renderer draws the orbs' translucent shell and solid core with. */
    public abstract BlockState getOrbShell();
    public abstract BlockState getOrbCore();

    /**
     * The orb index selects a row of ORBS, so it must be 0 to 3. Example: with the min corner at
     * (100, 64, 200), orb 1 gives (112.5, 80.5, 202.5), the middle of that block.
     */
    public Vec3 getOrbCentre(int orb) {
        return new Vec3(
                minCorner.getX() + ORBS[orb][0] + 0.5,
                minCorner.getY() + ORB_Y + 0.5,
                minCorner.getZ() + ORBS[orb][1] + 0.5);
    }

    @Override
    public void tick(Level level) {
        super.tick(level);
        // Only built altars on the client emit particles, and only on every fourth tick.
        if (level.isClientSide() && isBuilt && tickAge % 4 == 0)
            tickClientGlow(level);
    }

    /**
     * Each call adds one mote on a ring of radius 2.6 around a random orb. Its height is spread by
     * a Gaussian of width 0.8, and it drifts up slowly. On one call in three it also adds a faster
     * mote near the centre, so the average is about 1.33 motes per four ticks.
     */
    private void tickClientGlow(Level level) {
        // no particles while the altar's chunk is fogged
        if (FogOfWarClientEvents.isEnabled() && !FogOfWarClientEvents.isInBrightChunk(centrePos))
            return;
        RandomSource random = level.getRandom();
        ParticleOptions particle = getOrbParticle();
        int[] orb = ORBS[random.nextInt(ORBS.length)];
        // a mote on a ring around a random orb
        double angle = random.nextDouble() * Math.PI * 2D;
        double ox = minCorner.getX() + orb[0] + 0.5;
        double oz = minCorner.getZ() + orb[1] + 0.5;
        level.addParticle(particle,
                ox + Math.cos(angle) * 2.6,
                minCorner.getY() + ORB_Y + 0.5 + random.nextGaussian() * 0.8,
                oz + Math.sin(angle) * 2.6,
                0D, 0.01D, 0D);
        // now and then a mote rising from the altar's centre
        if (random.nextInt(3) == 0)
            level.addParticle(particle,
                    minCorner.getX() + CENTRE + 0.5 + random.nextGaussian() * 0.6,
                    minCorner.getY() + 2.1,
                    minCorner.getZ() + CENTRE + 0.5 + random.nextGaussian() * 0.6,
                    0D, 0.04D + random.nextDouble() * 0.03D, 0D);
    }

    // --- summoning ---------------------------------------------------------------------------

    public BlockPos getSummonPos() {
        // Starts at the centre, two blocks above the min corner. It climbs up to four blocks while
        // that spot has a collision shape, then drops up to four while the block below is empty,
        // so the hero lands on something. If the spot is still blocked after four climbs, that
        // last position is returned anyway.
        BlockPos pos = new BlockPos(
                minCorner.getX() + CENTRE, minCorner.getY() + 2, minCorner.getZ() + CENTRE);
        for (int i = 0; i < 4 && !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty(); i++)
            pos = pos.above();
        for (int i = 0; i < 4 && level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty(); i++)
            pos = pos.below();
        return pos;
    }

    /** Spawns the owner's hero at the altar unless one is already alive, then sends it to the rally point. */
    public void summonHero(ServerLevel level) {
        // only one living hero per owner
        for (LivingEntity unit : UnitServerEvents.getAllUnits()) {
            // This checks every unit, not just ones from this altar, so a second altar owned by
            // the same player cannot add a second living hero.
            if (unit instanceof HeroUnit && unit.isAlive()
                    && ((Unit) unit).getOwnerName().equals(this.ownerName))
                return;
        }

        BlockPos summonPos = getSummonPos();
        // create may return null or an entity that is not both a Unit and a LivingEntity. Either
        // way nothing is spawned, and a non-null entity is discarded first.
        Entity entity = getHeroType().create(level, EntitySpawnReason.TRIGGERED);
        if (!(entity instanceof Unit unit) || !(entity instanceof LivingEntity hero)) {
            if (entity != null)
                entity.discard();
            return;
        }

        BlockPos rallyPoint = getRallyPoint();
        // atan2(dz, dx) is converted to degrees, and the 90 is subtracted to move to the game's
        // yaw, where 0 faces +Z. Example: a rally point due +X gives atan2(0, 1) = 0, so the yaw
        // is -90, facing +X. With no rally point the yaw is random in [0, 360).
        float yaw = rallyPoint == null
                ? level.getRandom().nextFloat() * 360f
                : (float) Math.toDegrees(Math.atan2(rallyPoint.getZ() - summonPos.getZ(),
                        rallyPoint.getX() - summonPos.getX())) - 90f;
        // The position and rotation, including body and head, are all set before addFreshEntity,
        // so the hero appears already facing its target.
        entity.snapTo(summonPos.getX() + 0.5, summonPos.getY(), summonPos.getZ() + 0.5, yaw, 0f);
        hero.setYBodyRot(yaw);
        hero.setYHeadRot(yaw);
        level.addFreshEntity(entity);
        // The owner is assigned after the entity joins the level, and equipment and upgrade setup
        // comes after that.
        unit.setOwnerName(this.ownerName);
        unit.setupEquipmentAndUpgradesServer();
        playSummonEffects(level, Vec3.atBottomCenterOf(summonPos), hero);
        HeroUnit.announceSummon(hero);

        // A rally entity takes precedence: the hero gets a FOLLOW order on that entity's id.
        // Otherwise it gets a MOVE order to the rally point with -1 as the target id. Both targets
        // are captured now, and the order is queued through Later.onServer.
        LivingEntity rallyEntity = this.getRallyPointEntity();
        if (rallyPoint != null || rallyEntity != null) {
            // the rally order is given after a short delay
            Later.onServer(1500, () -> {
                if (rallyEntity != null)
                    UnitServerEvents.addActionItem(this.ownerName, UnitAction.FOLLOW, rallyEntity.getId(),
                            new int[] { entity.getId() }, rallyEntity.blockPosition(), new BlockPos(0, 0, 0));
                else
                    UnitServerEvents.addActionItem(this.ownerName, UnitAction.MOVE, -1,
                            new int[] { entity.getId() }, rallyPoint, new BlockPos(0, 0, 0));
            });
        }
    }

    /**
     * The entityType, ownerName and spawnIndoors arguments are ignored. The return is always null,
     * and the hero comes only from summonHero.
     */
    @Override
    public Entity produceUnit(ServerLevel level, EntityType<? extends Unit> entityType,
                              String ownerName, boolean spawnIndoors) {
        summonHero(level);
        return null;
    }

    // --- flavour -----------------------------------------------------------------------------

    protected void summonBurst(ServerLevel level, Vec3 pos, ParticleOptions particle) {
        // Makes a column of 60 particles centred 1.5 above pos. It adds a ring of 24 points at
        // radius 3 and height 0.3, 15 degrees apart (2π/24), with 2 particles each. It is
        // available to subclasses for their summon effects.
        AstralServerEvents.particles(level, particle, pos.x, pos.y + 1.5, pos.z,
                60, 0.4, 1.4, 0.4, 0.08);
        for (int i = 0; i < 24; i++) {
            double angle = (Math.PI * 2 * i) / 24;
            AstralServerEvents.particles(level, particle,
                    pos.x + Math.cos(angle) * 3.0, pos.y + 0.3, pos.z + Math.sin(angle) * 3.0,
                    2, 0.1, 0.1, 0.1, 0.02);
        }
    }

    // --- building button ---------------------------------------------------------------------

    public static boolean ownsAltar(boolean isClientSide, String ownerName) {
        // Reads the client or the server building list depending on the flag. Any HeroAltar
        // subclass owned by the name counts, whether built or not. An empty list gives false.
        List<Building> buildings = isClientSide
                ? BuildingClientEvents.getBuildings()
                : BuildingServerEvents.getBuildings();
        for (Building b : buildings) {
            if (b instanceof HeroAltar && b.ownerName.equals(ownerName))
                return true;
        }
        return false;
    }

    /**
     * Uses only client-side lookups, matching the observatory by its building name string, so it
     * only serves the client build button.
     */
    private static boolean hasPrerequisites() {
        // needs a finished Astral Observatory, or the cheat
        return BuildingClientEvents.hasFinishedBuilding("Astral Observatory")
                || ResearchClient.hasCheat("modifythephasevariance");
    }

    /**
     * The first condition compares the class being placed with this altar class, and the third
     * gates on hasPrerequisites. On click with no local player, nothing happens. The altar limit
     * is checked before essence. The cheat skips only the essence check, which refuses when the
     * client's essence is below 1.0. If both checks pass, placement of altarClass begins. The
     * tooltip lists the bold name, the cost, the essence line and this altar's nameKey +
     * ".tooltip1" line. The shared second and third lines follow, with blank lines separating the
     * groups.
     */
    protected static AbilityButton getBuildButton(Class<? extends HeroAltar> altarClass, String buildingName,
                                                  String nameKey, Identifier icon, Keybinding hotkey) {
        return new AbilityButton(
                buildingName, icon, hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == altarClass,
                () -> false,
                HeroAltar::hasPrerequisites,
                () -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null)
                        return;
                    String me = mc.player.getName().getString();
                    if (ownsAltar(true, me))
                        HudClientEvents.showTemporaryMessage(I18n.get(
                                "building.reignofnether.hero_altar_limit"));
                    else if (AstralState.getClientEssence(me) < ESSENCE_COST
                            && !ResearchClient.hasCheat("modifythephasevariance"))
                        HudClientEvents.showTemporaryMessage(I18n.get(
                                "building.reignofnether.hero_altar_needs_essence"));
                    else
                        BuildingClientEvents.setBuildingToPlace(altarClass);
                },
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get(nameKey),
                                Style.EMPTY.withBold(true)),
                        ResourceCosts.getFormattedCost(cost),
                        FormattedCharSequence.forward(
                                I18n.get("buildings.nations.reignofnether.hero_altar.essence_cost"),
                                Style.EMPTY.withColor(0xFFD34D)),
                        FormattedCharSequence.forward("", Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get(nameKey + ".tooltip1"),
                                Style.EMPTY),
                        FormattedCharSequence.forward(
                                I18n.get("buildings.nations.reignofnether.hero_altar.tooltip2"),
                                Style.EMPTY),
                        FormattedCharSequence.forward("", Style.EMPTY),
                        FormattedCharSequence.forward(
                                I18n.get("buildings.nations.reignofnether.hero_altar.tooltip3"),
                                Style.EMPTY.withColor(0xA0A0A0))),
                null
        );
    }
}
