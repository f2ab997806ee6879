/*
 * Supplies the undead-specific pieces of a hero altar: the layout from the crypt_of_rebirth
 * structure data, the MONSTERS faction, a purple orb with reverse-portal particles, and the Wither
 * hero unit type, name key and icon. HeroAltar supplies the shared altar behaviour and calls these
 * overrides. The summon effects also start the Wither's birth sequence on the newly summoned hero.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.heroes.WitherHeroUnit;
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
 * Undead (monster) hero altar. The Crypt hero is the Wither; see {@link HeroAltar} for
 * the shared altar behaviour.
 */
public class CryptOfRebirth extends HeroAltar {

    public static final String buildingName = "Crypt of Rebirth";
    public static final String structureName = "crypt_of_rebirth";
    public static final String nameKey = "buildings.nations.reignofnether.crypt_of_rebirth";
    public static final net.minecraft.resources.Identifier ICON =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "textures/item/echo_shard.png");
    public static final net.minecraft.resources.Identifier HERO_ICON =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/wither_hero.png");

    public CryptOfRebirth(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // Passes crying obsidian and deepslate tiles where the crucible passes shroomlight and
        // blackstone; their roles are defined by HeroAltar.
        super(level, originPos, rotation, ownerName, getRelativeBlockData(level),
                buildingName, Blocks.CRYING_OBSIDIAN, ICON, Blocks.DEEPSLATE_TILES);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    @Override
    public Faction getFaction() {
        return Faction.MONSTERS;
    }

    @Override
    public String getNameKey() {
        return nameKey;
    }

    @Override
    protected ParticleOptions getOrbParticle() {
        // Reverse-portal particles also appear in this altar's summon effects, so the orb and the
        // summon share one look.
        return ParticleTypes.REVERSE_PORTAL;
    }

    @Override
    public BlockState getOrbShell() {
        // The core block matches the crying obsidian passed to the constructor.
        return Blocks.STAINED_GLASS.pick(DyeColor.PURPLE).defaultBlockState();
    }

    @Override
    public BlockState getOrbCore() {
        return Blocks.CRYING_OBSIDIAN.defaultBlockState();
    }

    @Override
    public EntityType<? extends Unit> getHeroType() {
        // Must stay a WitherHeroUnit type for playSummonEffects to trigger the birth sequence.
        return EntityRegistrar.WITHER_HERO_UNIT.get();
    }

    @Override
    public String getHeroNameKey() {
        return "units.heroes.reignofnether.wither";
    }

    @Override
    public net.minecraft.resources.Identifier getHeroIcon() {
        return HERO_ICON;
    }

    /**
     * The pattern match means a hero of any other type silently skips startBirth but still gets
     * the particles and sounds.
     */
    @Override
    protected void playSummonEffects(ServerLevel level, Vec3 pos, LivingEntity hero) {
        // start the Wither's birth sequence
        if (hero instanceof WitherHeroUnit wither)
            wither.startBirth();

        // A soul burst, then 80 reverse-portal particles one block above the spawn point, with a
        // wider spread and faster final argument than the crucible's effects.
        summonBurst(level, pos, ParticleTypes.SOUL);
        AstralServerEvents.particles(level, ParticleTypes.REVERSE_PORTAL,
                pos.x, pos.y + 1.0, pos.z, 80, 1.5, 1.5, 1.5, 0.1);
        // Uses the HOSTILE sound category where the crucible uses NEUTRAL, so players'
        // hostile-volume setting controls these sounds.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SOUL_ESCAPE,
                SoundSource.HOSTILE, 3f, 0.6f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WITHER_AMBIENT,
                SoundSource.HOSTILE, 2f, 0.8f);
    }

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // Same shared builder as the crucible; only the class, name, key and icon differ.
        return getBuildButton(CryptOfRebirth.class, buildingName, nameKey, ICON, hotkey);
    }
}
