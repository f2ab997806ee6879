/*
 * Defines a villager-faction hero altar building that summons the Iron Colossus hero. Its block
 * layout is loaded by structure name and passed to the HeroAltar constructor. The summon overrides
 * supply the orb particle, the glass shell, the lantern core, the hero entity type, the name key
 * and the portrait, which the inherited summon logic reads. playSummonEffects adds a harmless
 * lightning strike, particle bursts and two sounds at the summon point. getBuildButton exposes the
 * placement button through the inherited helper.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

public class HeroSanctum extends HeroAltar {

    public static final String buildingName = "Hero Sanctum";
    public static final String structureName = "hero_sanctum";
    public static final String nameKey = "buildings.nations.reignofnether.hero_sanctum";
    public static final Identifier ICON =
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/totem_of_undying.png");

    public static final Identifier HERO_ICON =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/iron_colossus.png");

    public HeroSanctum(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // The layout is read from the shared structure store before the superclass constructor
        // runs, which is why getRelativeBlockData is static and takes only the level.
        super(level, originPos, rotation, ownerName,
                getRelativeBlockData(level),
                buildingName, Blocks.CHISELED_QUARTZ_BLOCK, ICON, Blocks.STONE_BRICKS);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(structureName, level);
    }

    /**
     * The faction is fixed here instead of being read from the owner's nation, so this altar
     * always reports villagers.
     */
    @Override
    public Faction getFaction() { return Faction.VILLAGERS; }

    @Override
    public String getNameKey() { return nameKey; }

    // ── Summon customisation ────────────────────────────────────────────────────
    @Override protected net.minecraft.core.particles.ParticleOptions getOrbParticle() {
        return net.minecraft.core.particles.ParticleTypes.END_ROD;
    }
    @Override public net.minecraft.world.level.block.state.BlockState getOrbShell() {
        // Takes the light-blue variant of stained glass and uses its default block state as the
        // orb's outer shell.
        return ((net.minecraft.world.level.block.Block) net.minecraft.world.level.block.Blocks.STAINED_GLASS
                .pick(net.minecraft.world.item.DyeColor.LIGHT_BLUE)).defaultBlockState();
    }
    @Override public net.minecraft.world.level.block.state.BlockState getOrbCore() {
        return net.minecraft.world.level.block.Blocks.SEA_LANTERN.defaultBlockState();
    }
    @Override public net.minecraft.world.entity.EntityType<? extends com.britenix.reignofnether.unit.interfaces.Unit> getHeroType() {
        return com.britenix.reignofnether.registrars.EntityRegistrar.IRON_COLOSSUS_UNIT.get();
    }
    @Override public String getHeroNameKey()    { return "units.heroes.reignofnether.iron_colossus"; }
    @Override public net.minecraft.resources.Identifier getHeroIcon() {
        return HERO_ICON;
    }

    @Override
    protected void playSummonEffects(net.minecraft.server.level.ServerLevel sl, net.minecraft.world.phys.Vec3 pos, net.minecraft.world.entity.LivingEntity hero) {
        // create can return null, so the bolt is only positioned and added when one was made.
        // Visual-only keeps it from starting fires or hurting nearby entities.
        net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityTypes.LIGHTNING_BOLT.create(sl, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        if (bolt != null) { bolt.snapTo(pos.x, pos.y, pos.z); bolt.setVisualOnly(true); sl.addFreshEntity(bolt); }
        summonBurst(sl, pos, net.minecraft.core.particles.ParticleTypes.END_ROD);
        // The second burst uses totem particles centred two blocks above the summon point, on top
        // of the end-rod burst at the point itself.
        com.britenix.reignofnether.astral.AstralServerEvents.particles(sl,
                net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                pos.x, pos.y + 2.0, pos.z, 80, 1.2, 1.5, 1.2, 0.4);
        // A null player argument leaves no nearby player out of either sound. Both sounds start at
        // once, and the golem repair sound is louder and lower-pitched than the totem sound.
        sl.playSound(null, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.TOTEM_USE,
                net.minecraft.sounds.SoundSource.NEUTRAL, 2.0F, 0.8F);
        sl.playSound(null, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.IRON_GOLEM_REPAIR,
                net.minecraft.sounds.SoundSource.NEUTRAL, 3.0F, 0.5F);
    }
    // ── End summon customisation ────────────────────────────────────────────────

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // Delegates to the inherited static helper, passing this class together with the name, key
        // and icon defined above.
        return getBuildButton(HeroSanctum.class, buildingName, nameKey, ICON, hotkey);
    }
}
