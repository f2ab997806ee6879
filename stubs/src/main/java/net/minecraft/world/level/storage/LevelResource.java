// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATA = new LevelResource("data");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    public String getId() { return id; }
    @Override public String toString() { return "/" + id; }
}
