// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

/** The world's settings as level.dat keeps them. */
public class WorldData {
    private final String levelName;
    private final boolean allowCommands;
    private Difficulty difficulty;

    public WorldData(String levelName, boolean allowCommands, Difficulty difficulty) {
        this.levelName = levelName;
        this.allowCommands = allowCommands;
        this.difficulty = difficulty;
    }

    public String getLevelName() { return levelName; }
    public boolean getAllowCommands() { return allowCommands; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
}
