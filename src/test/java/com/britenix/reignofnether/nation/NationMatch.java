package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.io.IOException;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Rotation;

// the economy match's world (A at x=0, B at x=400, output kept for told(...)) with what the nation tests need
final class NationMatch extends EconomyMatch {

    NationMatch() throws IOException {
    }

    // stop and start again on the same world, both players back
    @Override
    public void restart() {
        super.restart();
        // Two ticks let both players rejoin and the client be synced before the test reads it.
        Launcher.tick(2);
    }

    // a command typed by player B
    void commandAsB(String line) {
        // The command runs with B's source, as if B had typed it; the leading slash is allowed.
        Launcher.server().getCommands().performPrefixedCommand(b.createCommandSourceStack(), line);
    }

    // (the unit list still holds units of worlds stopped earlier in this process)
    LivingEntity unitOf(String owner) {
        // The first live unit that matches is returned, so the list order decides which one.
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le.isAlive() && le.level() == level() && le instanceof Unit u && owner.equals(u.getOwnerName()))
                return le;
        // Failing with an AssertionError makes a missing unit count as a test failure.
        throw new AssertionError("no unit of " + owner);
    }

    // a Town Centre of the owner, every block in place
    Building builtCapitol(String owner, BlockPos origin) {
        Building b = BuildingServerEvents.placeBuilding("Town Centre", level(), origin, Rotation.NONE, owner, new int[0], false);
        // Blocks are placed one at a time until none are left; the loop body is empty.
        while (b.placeNextBlock(level())) { }
        // The building is marked built directly, without waiting for ticks.
        b.isBuilt = true;
        return b;
    }
}
