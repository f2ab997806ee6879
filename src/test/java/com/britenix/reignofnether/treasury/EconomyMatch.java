package com.britenix.reignofnether.treasury;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

// a launcher world with two villager RTS players: A (the client's player) at x=0 and B at x=400;
// what the players are sent (stdout) is kept for told(...)
public class EconomyMatch implements AutoCloseable {
    /**
     * Both are reassigned by restart. References taken before a restart still point at the old
     * players.
     */
    public ServerPlayer a, b;
    private final Path world;
    /**
     * Captured before the tee is installed, so close puts back the real stream.
     */
    private final PrintStream realOut = System.out;
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    public EconomyMatch() throws IOException {
        this(Faction.VILLAGERS);
    }

    // A plays that faction
    public EconomyMatch(Faction factionOfA) throws IOException {
        world = Files.createTempDirectory("ron-economy").resolve("world");
        // The tee goes in before boot, so messages sent during start-up are recorded too.
        System.setOut(new PrintStream(new TeeStream(realOut, seen), true));
        boot();
        PlayerServerEvents.startRTS(a.getId(), new Vec3(0.5, 64, 0.5), factionOfA);
        // B starts 400 blocks east of A.
        PlayerServerEvents.startRTS(b.getId(), new Vec3(400.5, 64, 0.5), Faction.VILLAGERS);
        // Five ticks let both RTS starts settle before a test acts.
        Launcher.tick(5);
    }

    private void boot() {
        Launcher.start(world, "A");
        a = Launcher.player();
        b = Launcher.server().getPlayerList().connect("B", false);
        Launcher.tick(2);
    }

    // stop and start again on the same world
    public void restart() {
        // The same world path is used, startRTS is not repeated, and seen is not reset. After a
        // restart, the state comes from what the world saved, and told still finds earlier
        // messages.
        Launcher.stop();
        boot();
    }

    public ServerLevel level() {
        return Launcher.server().overworld();
    }

    public void setResources(String owner, int food, int wood, int ore) {
        ResourcesServerEvents.setResources(new Resources(owner, food, wood, ore));
    }

    public Resources resources(String owner) {
        return ResourcesServerEvents.getResources(owner);
    }

    // A places the building as its build button's click does, then every block goes up
    public Building placeAndBuild(String name, BlockPos origin) {
        // Goes through the packet's placement call, as the build button does. One tick lets the
        // server act on it.
        BuildingServerboundPacket.placeBuilding(name, origin, Rotation.NONE, "A", new int[0], false);
        Launcher.tick(1);
        Building building = BuildingServerEvents.getBuildingAt(origin);
        // Whatever stands at the origin must be the named building, or the test fails here and not
        // later.
        if (building == null || !building.name.equals(name))
            throw new AssertionError("could not place " + name);
        finish(building);
        return building;
    }

    // every missing block placed; the next tick finds it built
    public void finish(Building building) {
        // placeNextBlock returns false once no block is missing.
        while (building.placeNextBlock(level())) { }
        Launcher.tick(1);
    }

    // A's worker of that type as the client makes it: in-process the client shares the server's
    // entities, and only a client-level copy holds the worker's HUD build buttons
    public Mob clientWorker(EntityType<? extends Mob> type) {
        // The copy is made in the client level and is never added to it.
        Mob copy = type.create(Minecraft.getInstance().level, EntitySpawnReason.TRIGGERED);
        ((Unit) copy).setOwnerName("A");
        return copy;
    }

    // ticks, 20 at a time, until done or the ticks run out; then done must hold
    public void tickUntil(BooleanSupplier done, int ticks) {
        // Steps are whole 20-tick runs, and ticks / 20 rounds down: 50 gives at most 2 steps, 40
        // ticks. Under 20 gives no ticking and only the check.
        for (int i = 0; i < ticks / 20 && !done.getAsBoolean(); i++)
            Launcher.tick(20);
        assertTrue(done.getAsBoolean());
    }

    public List<LivingEntity> workers(String owner) {
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le.isAlive() && le instanceof WorkerUnit && owner.equals(((Unit) le).getOwnerName()))
                out.add(le);
        return out;
    }

    // the ids a click sends for the owner's selected workers
    public int[] workerIds(String owner) {
        return workers(owner).stream().mapToInt(LivingEntity::getId).toArray();
    }

    // true when the player was sent this message (chat or overlay) since the start or the last forgetOutput
    public boolean told(String player, String key, Object... args) {
        // The message is built from the same translation key and arguments, then looked for with
        // the launcher's "[player] " prefix, with or without "(overlay) ".
        String text = Component.translatable(key, args).getString(), out = seen.toString();
        return out.contains("[" + player + "] " + text) || out.contains("[" + player + "] (overlay) " + text);
    }

    public void forgetOutput() {
        seen.reset();
    }

    @Override
    public void close() {
        try {
            // Standard out is restored in finally, even when the stop throws.
            Launcher.stop();
        } finally {
            System.setOut(realOut);
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final PrintStream a;
        private final ByteArrayOutputStream b;
        TeeStream(PrintStream a, ByteArrayOutputStream b) { this.a = a; this.b = b; }
        /**
         * Bulk writes are passed on whole to both streams, not byte by byte.
         */
        @Override public void write(int c) { a.write(c); b.write(c); }
        @Override public void write(byte[] buf, int off, int len) { a.write(buf, off, len); b.write(buf, off, len); }
    }
}
