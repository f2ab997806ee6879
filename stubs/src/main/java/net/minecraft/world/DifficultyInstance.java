// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world;

/** The local difficulty at a place and time: here simply the world's difficulty. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effective = base == Difficulty.PEACEFUL ? 0f : base.getId() * 0.75f;
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effective; }
    /**
     * Never true here: HARD gives 3 * 0.75 = 2.25, below 3.
     */
    public boolean isHard() { return effective >= Difficulty.HARD.getId(); }
    public float getSpecialMultiplier() { return effective < 2f ? 0f : effective > 4f ? 1f : (effective - 2f) / 2f; }
}
