package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

/**
 * A launcher world with two RTS players at war: A (the client's player) at x=0 and B at x=60, plenty to spend.
 * Game types stay in here: a test class is verified before it runs, and a game class it made the verifier load
 * would miss its mixins (the test classes call Launcher.installMixins() first).
 */
final class UnitsMatch implements AutoCloseable {
    final ServerPlayer a, b;

    UnitsMatch() throws IOException {
        Launcher.start(Files.createTempDirectory("ron-units").resolve("world"), "A");
        a = Launcher.player();
        // The second player's name is the owner name "B" used throughout.
        b = Launcher.server().getPlayerList().connect("B", false);
        // Both players must be in the world before either starts RTS.
        Launcher.tick(2);
        PlayerServerEvents.startRTS(a.getId(), new Vec3(0.5, 64, 0.5), Faction.VILLAGERS);
        PlayerServerEvents.startRTS(b.getId(), new Vec3(60.5, 64, 0.5), Faction.VILLAGERS);
        // 50000 of each resource, so no cost ever blocks a test.
        ResourcesServerEvents.setResources(new Resources("A", 50000, 50000, 50000));
        ResourcesServerEvents.setResources(new Resources("B", 50000, 50000, 50000));
        // At war, the two sides' units fight. An alliance added later overrides this.
        DiplomacyServerEvents.declareWar("A", "B");
        Launcher.tick(5);
    }

    ServerLevel level() {
        return Launcher.server().overworld();
    }

    // a finished building of the owner's, every block standing
    Building build(String name, BlockPos origin, String owner) {
        Building building = BuildingServerEvents.placeBuilding(name, level(), origin, Rotation.NONE, owner, new int[0], false);
        // A refused placement fails at once, not as a null further down.
        if (building == null)
            throw new AssertionError("could not place " + name);
        // placeNextBlock returns false once every block is placed, so this puts up the whole
        // building in one go.
        while (building.placeNextBlock(level()))
            ;
        // Flagged by hand, since every block is already standing.
        building.isBuilt = true;
        return building;
    }

    // villager houses in a row north of the owner's start, for population room
    void houses(String owner, int n) {
        // For example, A with 2 houses gets origins at x=-40 and x=-28, z=-60.
        int x0 = owner.equals("A") ? 0 : 60;
        for (int i = 0; i < n; i++)
            build("Villager House", new BlockPos(x0 - 40 + i * 12, 64, -60), owner);
    }

    // water from y=58 to 63 over the box, so ships float on it
    void sea(int x0, int z0, int x1, int z1) {
        // The bounds are inclusive. sea(-40, 20, 40, 60) fills 81 x 41 columns, 6 deep: 19926
        // blocks.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = 58; y <= 63; y++)
                    level().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
    }

    // a 3x3x3 box of leaves around feet, open only where the unit stands
    void leafCage(BlockPos feet) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = 0; dy <= 2; dy++)
                    if (dx != 0 || dz != 0 || dy == 2)
                        level().setBlockAndUpdate(feet.offset(dx, dy, dz),
                                Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
    }

    boolean isLeaves(BlockPos pos) {
        return level().getBlockState(pos).is(Blocks.OAK_LEAVES);
    }

    <T extends Mob> T spawn(EntityType<T> type, BlockPos pos, String owner) {
        //noinspection unchecked
        return (T) UnitServerEvents.spawnMob(type, level(), pos, owner);
    }

    // a unit that stays where it is put (no AI), as a target
    Mob dummy(EntityType<? extends Mob> type, BlockPos pos, String owner) {
        Mob mob = spawn(type, pos, owner);
        mob.setNoAi(true);
        return mob;
    }

    void hurt(Mob victim, Mob attacker, float amount) {
        // mobAttack names the attacker, which is what the hurt unit's reactions read.
        victim.hurtServer(level(), level().damageSources().mobAttack(attacker), amount);
    }

    // the order as the client's buttons send it: action, target entity id (-1: none), the ordered units, the clicked block
    void order(UnitAction action, int targetId, int unitId, BlockPos pos) {
        UnitClientEvents.sendUnitCommandManual(action, targetId, new int[]{unitId}, pos);
        // One tick so the command is handled before the caller's next line reads any state.
        Launcher.tick(1);
    }

    <T> T unitOf(Class<T> cls, String owner) {
        // The first live match wins. The result is null when there is none.
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le.isAlive() && cls.isInstance(le) && owner.equals(((Unit) le).getOwnerName()))
                return cls.cast(le);
        return null;
    }

    @Override
    public void close() {
        // Every test starts its own launcher world, so each must be stopped.
        Launcher.stop();
    }
}
