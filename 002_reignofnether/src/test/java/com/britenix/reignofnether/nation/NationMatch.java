package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

// a launcher world with two RTS players: A (the client's player) at x=0 and B at x=400
final class NationMatch implements AutoCloseable {
    final Path world;
    ServerPlayer a, b;
    private final PrintStream realOut = System.out;
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    NationMatch() throws IOException {
        world = Files.createTempDirectory("ron-nation").resolve("world");
        System.setOut(new PrintStream(new TeeStream(realOut, seen), true));
        boot();
        PlayerServerEvents.startRTS(a.getId(), new Vec3(0.5, 64, 0.5), Faction.VILLAGERS);
        PlayerServerEvents.startRTS(b.getId(), new Vec3(400.5, 64, 0.5), Faction.VILLAGERS);
        Launcher.tick(5);
    }

    private void boot() {
        Launcher.start(world, "A");
        a = Launcher.player();
        b = Launcher.server().getPlayerList().connect("B", false);
        Launcher.tick(2);
    }

    // stop and start again on the same world, both players back
    void restart() {
        Launcher.stop();
        boot();
        Launcher.tick(2);
    }

    ServerLevel level() {
        return Launcher.server().overworld();
    }

    // a command typed by player B
    void commandAsB(String line) {
        Launcher.server().getCommands().performPrefixedCommand(b.createCommandSourceStack(), line);
    }

    // (the unit list still holds units of worlds stopped earlier in this process)
    LivingEntity unitOf(String owner) {
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le.isAlive() && le.level() == level() && le instanceof Unit u && owner.equals(u.getOwnerName()))
                return le;
        throw new AssertionError("no unit of " + owner);
    }

    // a Town Centre of the owner, every block in place
    Building builtCapitol(String owner, BlockPos origin) {
        Building b = BuildingServerEvents.placeBuilding("Town Centre", level(), origin, Rotation.NONE, owner, new int[0], false);
        while (b.placeNextBlock(level())) { }
        b.isBuilt = true;
        return b;
    }

    // true when the player was sent this message since the start or the last forgetOutput
    boolean told(String player, String key, Object... args) {
        return seen.toString().contains("[" + player + "] " + Component.translatable(key, args).getString());
    }

    void forgetOutput() {
        seen.reset();
    }

    @Override
    public void close() {
        try {
            Launcher.stop();
        } finally {
            System.setOut(realOut);
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final PrintStream a;
        private final ByteArrayOutputStream b;
        TeeStream(PrintStream a, ByteArrayOutputStream b) { this.a = a; this.b = b; }
        @Override public void write(int c) { a.write(c); b.write(c); }
        @Override public void write(byte[] buf, int off, int len) { a.write(buf, off, len); b.write(buf, off, len); }
    }
}
