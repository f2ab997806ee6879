/*
 * Defines a building that carries the Ascend ability, tells AstralServerEvents when it finishes
 * building on the server and when it is destroyed, and draws rising particle motes around its
 * upper section on clients. The layout is loaded from the astral_observatory structure data and
 * turned into absolute positions for the given origin and rotation before Building receives it.
 * The build button allows placement only when hasPrerequisites passes on the client. It shows a
 * limit message instead of entering placement when ownsObservatory finds an observatory already
 * owned by the local player.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.abilities.Ascend;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.research.ResearchClient;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

public class AstralObservatory extends Building {
    public static final String buildingName = "Astral Observatory";
    public static final String structureName = "astral_observatory";

    /**
     * One shared cost record; the constructor copies its food, wood and ore fields into the
     * instance, and the build button's tooltip formats the same record.
     */
    public static final ResourceCost cost = ResourceCost.Building(
        1500,2500,
        2000,
        0
    );
    public static final net.minecraft.resources.Identifier ICON = net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "textures/item/spyglass.png");

    /**
     * Runs on both sides. Abilities are added everywhere, but the keybound button only on the
     * client, where keybindings and the HUD exist.
     */
    public AstralObservatory(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        super(
            level, originPos, rotation,
            ownerName,
            BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation),
            false
        );
        this.name = buildingName;
        this.ownerName = ownerName;
        this.portraitBlock = Blocks.BEACON;
        this.icon = ICON;
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        this.popSupply = cost.population;

        // Doubles the build time relative to the base modifier used by Building.
        this.buildTimeModifier = 2f;

        this.startingBlockTypes.add(Blocks.POLISHED_DEEPSLATE);
        this.startingBlockTypes.add(Blocks.DEEPSLATE_TILES);

        Ability ascend = new Ascend(this);
        this.abilities.add(ascend);
        if (level.isClientSide())
            this.abilityButtons.add(ascend.getButton(Keybindings.keyQ));
    }

    @Override
    public Faction getFaction() {
        // Faction is not fixed for this building; it is looked up from the owner's nation each
        // call, so it follows whatever NationUtil reports for that owner in this level.
        return NationUtil.getFaction(this.level, this.ownerName);
    }

    /**
     * Static so the constructor can call it inside the super(...) argument list, before the
     * instance exists.
     */
    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public void onBuilt() {
        super.onBuilt();
        // Only the server side registers the completed observatory; the client copy of the same
        // building still runs super.onBuilt().
        if (!this.level.isClientSide())
            AstralServerEvents.onObservatoryBuilt(this);
    }

    @Override
    public void destroy(ServerLevel serverLevel) {
        super.destroy(serverLevel);
        // destroy receives a ServerLevel, so this notification comes from the server path and
        // pairs with the registration in onBuilt.
        AstralServerEvents.onObservatoryDestroyed(this);
    }

    /** Top of the observatory dome. */
    public BlockPos getTopPos() {
        // Uses the centre column's x and z with the bounding box's highest y. For example, centre
        // (10, 64, 20) with maxCorner y 80 gives (10, 80, 20).
        return new BlockPos(this.centrePos.getX(), this.maxCorner.getY(), this.centrePos.getZ());
    }

    @Override
    public void tick(Level tickLevel) {
        // The base tick always runs first; particles are an extra client-side layer gated on the
        // building being finished.
        super.tick(tickLevel);
        // Client-only, cheap, and self-culling via the fog-of-war gate.
        if (tickLevel.isClientSide() && this.isBuilt && this.tickAge % 3 == 0)
            tickClientStarlight(tickLevel);
    }

    /**
     * Each mote is placed on a ring around the centre column, 3 to 5.5 blocks out, between
     * maxCorner y minus 4 and maxCorner y. It rises at 0.02 to 0.05 per tick with no sideways
     * drift.
     */
    private void tickClientStarlight(Level tickLevel) {
        // no motes while the observatory is hidden by fog of war
        if (FogOfWarClientEvents.isEnabled()
                && !FogOfWarClientEvents.isInBrightChunk(this.centrePos))
            return;

        // Night is a world time within the day cycle strictly between 13000 and 23000. For
        // example, 37000 gives 13000 and counts as day, while 37500 gives 13500 and is night.
        boolean night = tickLevel.getOverworldClockTime() % 24000L > 13000L
                && tickLevel.getOverworldClockTime() % 24000L < 23000L;
        // Three motes per spawn pass at night and one by day. Spawn passes come every third tick,
        // so the night rate is about one mote per tick.
        int motes = night ? 3 : 1;
        net.minecraft.util.RandomSource random = tickLevel.getRandom();
        double cx = this.centrePos.getX() + 0.5;
        double cz = this.centrePos.getZ() + 0.5;
        double domeY = this.maxCorner.getY() - 4;
        for (int i = 0; i < motes; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = 3 + random.nextDouble() * 2.5;
            double y = domeY + random.nextDouble() * 4;
            double vy = 0.02 + random.nextDouble() * 0.03; // slow rise
            // About 35% of motes are end-rod particles and the rest enchant particles. Because the
            // always-visible variant is used, distance does not cull them; the fog check above is
            // the only culling.
            tickLevel.addAlwaysVisibleParticle(
                    random.nextFloat() < 0.35f ? net.minecraft.core.particles.ParticleTypes.END_ROD
                    : net.minecraft.core.particles.ParticleTypes.ENCHANT,
                    cx + Math.cos(angle) * radius, y, cz + Math.sin(angle) * radius,
                    0, vy, 0);
        }
    }

    // placement gate: castle+library, stronghold+laboratory, a fortress, or the cheat
    private static boolean hasPrerequisites() {
        // Reads the client's record of finished buildings, so the answer reflects the local
        // player's view and is only meaningful on the client.
        return (BuildingClientEvents.hasFinishedBuilding("Castle")
                && BuildingClientEvents.hasFinishedBuilding("Library"))
            || (BuildingClientEvents.hasFinishedBuilding("Stronghold")
                && BuildingClientEvents.hasFinishedBuilding("Laboratory"))
            || BuildingClientEvents.hasFinishedBuilding("Fortress")
            || ResearchClient.hasCheat("modifythephasevariance");
    }

    /**
     * Scans the full client or server building list each call and returns true on the first
     * observatory whose owner name matches exactly. Returns false for an empty list.
     */
    public static boolean ownsObservatory(boolean isClientSide, String ownerName) {
        List<Building> buildings = isClientSide ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings();
        for (Building building : buildings)
            if (building instanceof AstralObservatory && building.ownerName.equals(ownerName))
                return true;
        return false;
    }

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // The first supplier reports whether an observatory is the building currently being
        // placed. The third supplies the prerequisite check, and the click action enforces one
        // observatory per player before placement starts.
        return new AbilityButton(
            buildingName,
            ICON,
            hotkey,
            () -> BuildingClientEvents.getBuildingToPlace() == AstralObservatory.class,
            () -> false,
            AstralObservatory::hasPrerequisites,
            () -> {
                // Without a local player the limit check is skipped and placement mode is entered
                // directly.
                if (Minecraft.getInstance().player != null && ownsObservatory(true, Minecraft.getInstance().player.getName().getString()))
                    HudClientEvents.showTemporaryMessage(I18n.get("building.reignofnether.astral_observatory_limit"));
                else
                    BuildingClientEvents.setBuildingToPlace(AstralObservatory.class);
            },
            null,
            List.of(
                net.minecraft.util.FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether." + structureName), Style.EMPTY.withBold(true)),
                ResourceCosts.getFormattedCost(cost),
                net.minecraft.util.FormattedCharSequence.forward("", Style.EMPTY),
                net.minecraft.util.FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether." + structureName + ".tooltip1"), Style.EMPTY),
                net.minecraft.util.FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether." + structureName + ".tooltip2"), Style.EMPTY),
                net.minecraft.util.FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether." + structureName + ".tooltip3"), Style.EMPTY),
                net.minecraft.util.FormattedCharSequence.forward("", Style.EMPTY),
                net.minecraft.util.FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether." + structureName + ".tooltip4"), Style.EMPTY.withColor(0xA0A0A0))
            ),
            null
        );
    }
}
