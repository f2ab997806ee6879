// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seedable random number source. */
public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }
    static RandomSource create(long seed) { return new Simple(new Random(seed)); }
    static RandomSource createNewThreadLocalInstance() { return create(); }

    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();
    RandomSource fork();

    /**
     * Gives lo when lo >= hi, so nextInt(5, 5) is 5, while the game's RandomSource throws
     * IllegalArgumentException there.
     */
    default int nextInt(int lo, int hi) { return lo >= hi ? lo : lo + nextInt(hi - lo); }
    default int nextIntBetweenInclusive(int lo, int hi) { return lo + nextInt(hi - lo + 1); }
    default double triangle(double mean, double spread) { return mean + spread * (nextDouble() - nextDouble()); }
    default float triangle(float mean, float spread) { return mean + spread * (nextFloat() - nextFloat()); }
    default void consumeCount(int n) { for (int i = 0; i < n; i++) nextInt(); }

    final class Simple implements RandomSource {
        private final Random random;
        Simple(Random r) { random = r; }
        public void setSeed(long seed) { random.setSeed(seed); }
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public double nextGaussian() { return random.nextGaussian(); }
        public RandomSource fork() { return create(random.nextLong()); }
    }
}
