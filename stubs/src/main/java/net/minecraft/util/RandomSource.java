// Stand-in for Minecraft's RandomSource: only the members dratavia calls, over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Delegates every call to one java.util.Random.
 */
public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public void setSeed(long s) { r.setSeed(s); }
            @Override public int nextInt() { return r.nextInt(); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }

    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    /**
     * Returns min when min >= maxExclusive, where Minecraft's RandomSource throws
     * IllegalArgumentException.
     */
    default int nextInt(int min, int maxExclusive) { return min >= maxExclusive ? min : min + nextInt(maxExclusive - min); }
}
