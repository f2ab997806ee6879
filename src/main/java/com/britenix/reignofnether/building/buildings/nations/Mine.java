/*
 * Defines a production building that, once built, periodically adds ore to its owner's shared
 * resource pool on the server. tick checks the build state and the tick age, and every INTERVAL
 * ticks it calls dig. dig credits the ore and shows a floating number, a stone-break sound and
 * iron-ore particles at the structure. countMines and hasCapitolLevel scan either the client or
 * the server building list, so both sides can run the same checks. The build button uses canBuild
 * to require an upgraded capitol, and it refuses placement when the player already owns
 * MAX_PER_NATION Mines.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.research.ResearchClient;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

public class Mine extends Building {

    public static final String buildingName = "Mine";
    public static final String structureName = "mine";
    /**
     * These costs are copied into the building fields in the constructor and are also shown in the
     * build tooltip.
     */
    public static final ResourceCost cost = ResourceCost.Building(0, 300, 150, 0);

    public static final Identifier ICON =
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/iron_pickaxe.png");

    /** ore granted to the owner's global pool per timed extraction trip */
    public static final int ORE_PER_TRIP = 10;
    /** ticks between extraction trips (100 ticks == 5 seconds) */
    public static final int INTERVAL = 100;
    /** building-count cap per nation */
    public static final int MAX_PER_NATION = 3;
    /** capitol (Town Centre / Central Portal / Mausoleum) level required before a Mine can be built */
    public static final int CAPITOL_LEVEL = 2;

    public Mine(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // The structure's relative block layout is turned into world positions using the origin
        // and rotation before it reaches Building.
        super(level, originPos, rotation, ownerName,
                BuildingUtils.getAbsoluteBlockData(getRelativeBlockData(level), level, originPos, rotation),
                false);
        this.name = buildingName;
        this.ownerName = ownerName;
        this.portraitBlock = Blocks.IRON_ORE;
        this.icon = ICON;
        this.foodCost = cost.food;
        this.woodCost = cost.wood;
        this.oreCost = cost.ore;
        // Population supply is read from the same cost object rather than set separately.
        this.popSupply = cost.population;
        this.buildTimeModifier = 1.0f;
        this.startingBlockTypes.add(Blocks.COBBLESTONE);
    }

    @Override
    public Faction getFaction() {
        // The faction follows the owner's nation, so the same Mine class serves any faction whose
        // players can build it.
        return NationUtil.getFaction(this.level, this.ownerName);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public void tick(Level level) {
        super.tick(level);

        // Only the server credits resources, and only for a finished building with a non-blank
        // owner. Requiring tickAgeAfterBuilt above zero skips the completion tick itself. After
        // that, the modulo fires at ages 100, 200, 300 and so on, giving one trip every five
        // seconds.
        if (level instanceof ServerLevel serverLevel &&
                this.isBuilt &&
                !this.ownerName.isBlank() &&
                this.tickAgeAfterBuilt > 0 &&
                this.tickAgeAfterBuilt % INTERVAL == 0) {
            dig(serverLevel);
        }
    }

    /**
     * Timed incoming resource: ore credited to the owner's global pool, with a
     * floating-text popup plus mining sound and particles.
     */
    private void dig(ServerLevel serverLevel) {
        // The ore amount sits in the last of the three amount slots. Passing the amount to
        // ResourcesServerEvents changes the owner's global pool.
        Resources ore = new Resources(this.ownerName, 0, 0, ORE_PER_TRIP);
        ResourcesServerEvents.addSubtractResources(ore);
        // Effects are anchored on the structure's centre column, two blocks above its lowest Y.
        BlockPos at = new BlockPos(this.centrePos.getX(), this.minCorner.getY() + 2, this.centrePos.getZ());
        ResourcesClientboundPacket.showFloatingText(ore, at);
        serverLevel.playSound(null, at, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.6f, 0.85f);
        // Twelve iron-ore fragments are sent from the centre of that block, spread one block
        // horizontally and half a block vertically, at speed 0.1.
        serverLevel.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.IRON_ORE.defaultBlockState()),
                at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                12, 1.0, 0.5, 1.0, 0.1);
    }

    /** Count how many Mines a given nation owns, read from the relevant client/server building list. */
    public static int countMines(boolean isClientSide, String owner) {
        // The caller picks the list. An empty list, or an owner that matches nothing, yields 0.
        // Every Mine in the list with that owner is counted, so two owned Mines return 2.
        List<Building> buildings = isClientSide ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings();
        int n = 0;
        for (Building b : buildings) {
            if (b instanceof Mine && b.ownerName.equals(owner)) n++;
        }
        return n;
    }

    /** True if the nation owns at least one upgradable capitol at CAPITOL_LEVEL or higher. */
    public static boolean hasCapitolLevel(boolean isClientSide, String owner) {
        // Returns on the first owned UpgradableCapitol whose upgrade level is at least
        // CAPITOL_LEVEL. For example, a level 2 or 3 capitol passes and a level 1 capitol does
        // not. With no match the method returns false.
        List<Building> buildings = isClientSide ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings();
        for (Building b : buildings) {
            if (b instanceof UpgradableCapitol cap &&
                    b.ownerName.equals(owner) &&
                    cap.getCapitolUpgrade().getLevel() >= CAPITOL_LEVEL) {
                return true;
            }
        }
        return false;
    }

    private static boolean canBuild() {
        Minecraft mc = Minecraft.getInstance();
        // The named cheat skips every other requirement.
        if (ResearchClient.hasCheat("modifythephasevariance"))
            return true;
        // The name checks on finished buildings come first. The level check then runs against the
        // client building list for the local player, and a missing player blocks building.
        boolean hasCapitol = BuildingClientEvents.hasFinishedBuilding("Town Centre") ||
                BuildingClientEvents.hasFinishedBuilding("Mausoleum") ||
                BuildingClientEvents.hasFinishedBuilding("Central Portal");
        return hasCapitol && mc.player != null && hasCapitolLevel(true, mc.player.getName().getString());
    }

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // The first supplier marks the button as selected while Mine is the building chosen for
        // placement, and canBuild decides whether the button can be used. In the tooltip, INTERVAL
        // / 20 turns ticks into seconds, so 100 / 20 shows 5.
        return new AbilityButton(
                buildingName,
                ICON,
                hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == Mine.class,
                () -> false,
                Mine::canBuild,
                () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // enforce the per-nation cap at activation time
                    if (mc.player != null && countMines(true, mc.player.getName().getString()) >= MAX_PER_NATION) {
                        // With three Mines owned, 3 >= 3 is true, so the message shows the cap and
                        // the method returns before setBuildingToPlace. A missing player skips the
                        // check.
                        HudClientEvents.showTemporaryMessage(I18n.get("building.reignofnether.mine_limit", MAX_PER_NATION));
                        return;
                    }
                    BuildingClientEvents.setBuildingToPlace(Mine.class);
                },
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether.mine"), Style.EMPTY.withBold(true)),
                        ResourceCosts.getFormattedCost(Mine.cost),
                        FormattedCharSequence.forward("", Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether.mine.tooltip1", ORE_PER_TRIP, INTERVAL / 20), Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether.mine.tooltip3", CAPITOL_LEVEL), Style.EMPTY.withColor(0xE0C080)),
                        FormattedCharSequence.forward(I18n.get("buildings.nations.reignofnether.mine.tooltip2", MAX_PER_NATION), Style.EMPTY.withColor(0xA0A0A0))
                ),
                null
        );
    }
}
