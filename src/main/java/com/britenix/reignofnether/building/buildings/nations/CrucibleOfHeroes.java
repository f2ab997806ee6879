/*
 * Supplies the Piglin-specific pieces of a hero altar: the layout from the crucible_of_heroes
 * structure data, a fixed faction, the orb's particle and block states, and the War Boar unit
 * type, name key and icon. HeroAltar supplies the shared altar behaviour and calls these
 * overrides. playSummonEffects adds fire, lava, explosion and smoke visuals plus three sounds when
 * the hero appears.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Piglin hero altar. The Crucible hero is the War Boar; see {@link HeroAltar} for the
 * shared altar behaviour.
 */
public class CrucibleOfHeroes extends HeroAltar {

    public static final String buildingName = "Crucible of Heroes";
    public static final String structureName = "crucible_of_heroes";
    public static final String nameKey = "buildings.nations.reignofnether.crucible_of_heroes";
    public static final net.minecraft.resources.Identifier ICON =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "textures/item/blaze_powder.png");
    public static final net.minecraft.resources.Identifier HERO_ICON =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/war_boar.png");

    public CrucibleOfHeroes(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // Hands the structure blocks, name, icon, and the shroomlight and blackstone blocks to
        // HeroAltar; their roles are defined by that constructor.
        super(level, originPos, rotation, ownerName, getRelativeBlockData(level),
                buildingName, Blocks.SHROOMLIGHT, ICON, Blocks.BLACKSTONE);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public Faction getFaction() {
        // Fixed regardless of the owner, unlike the observatory, which asks NationUtil.
        return Faction.PIGLINS;
    }

    @Override
    public String getNameKey() {
        return nameKey;
    }

    @Override
    protected ParticleOptions getOrbParticle() {
        return ParticleTypes.SMALL_FLAME;
    }

    @Override
    public BlockState getOrbShell() {
        // Orange stained glass and a shroomlight core give the fire-themed orb; the crypt uses
        // purple glass and crying obsidian.
        return Blocks.STAINED_GLASS.pick(DyeColor.ORANGE).defaultBlockState();
    }

    @Override
    public BlockState getOrbCore() {
        return Blocks.SHROOMLIGHT.defaultBlockState();
    }

    @Override
    public EntityType<? extends Unit> getHeroType() {
        // Resolves the registered entity type on each call rather than caching it.
        return EntityRegistrar.WAR_BOAR_UNIT.get();
    }

    @Override
    public String getHeroNameKey() {
        return "units.heroes.reignofnether.war_boar";
    }

    @Override
    public net.minecraft.resources.Identifier getHeroIcon() {
        return HERO_ICON;
    }

    /**
     * Runs server-side with the summoned hero. The shared flame burst comes first, then lava,
     * explosions and smoke at rising heights of 0.5, 1 and 1.5 blocks above the spawn point. Only
     * the smoke is given a nonzero final argument.
     */
    @Override
    protected void playSummonEffects(ServerLevel level, Vec3 pos, LivingEntity hero) {
        summonBurst(level, pos, ParticleTypes.FLAME);
        AstralServerEvents.particles(level, ParticleTypes.LAVA,
                pos.x, pos.y + 0.5, pos.z, 40, 1.2, 0.4, 1.2, 0);
        AstralServerEvents.particles(level, ParticleTypes.EXPLOSION,
                pos.x, pos.y + 1, pos.z, 6, 1.0, 0.6, 1.0, 0);
        AstralServerEvents.particles(level, ParticleTypes.LARGE_SMOKE,
                pos.x, pos.y + 1.5, pos.z, 40, 1.0, 1.2, 1.0, 0.05);
        // A null player argument means no player is excluded, so everyone in range hears the
        // sounds. Pitches of 0.5 to 0.6 make all three deeper than normal.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.NEUTRAL, 2.5f, 0.6f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.BLAZE_SHOOT,
                SoundSource.NEUTRAL, 2f, 0.5f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.HOGLIN_ANGRY,
                SoundSource.NEUTRAL, 3f, 0.5f);
    }

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // Delegates to HeroAltar's shared build-button builder, passing this class so placement
        // creates a crucible.
        return getBuildButton(CrucibleOfHeroes.class, buildingName, nameKey, ICON, hotkey);
    }
}
