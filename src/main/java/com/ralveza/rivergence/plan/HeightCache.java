/*
 * Maps (x, z) columns to float heights across 32 separately locked hash maps, so callers on
 * different stripes don't wait on each other. A miss returns NaN.
 */
package com.ralveza.rivergence.plan;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

/**
 * Striped concurrent (x, z) to height cache shared by all build workers.
 * Each lock is held only for one map op.
 */
public final class HeightCache {
    private static final int STRIPES = 32;
    private static final int MAX_PER_STRIPE = 120_000;

    private final Long2FloatOpenHashMap[] maps = new Long2FloatOpenHashMap[STRIPES];

    public HeightCache() {
        for (int i = 0; i < STRIPES; i++) {
            maps[i] = new Long2FloatOpenHashMap();
            maps[i].defaultReturnValue(Float.NaN);
        }
    }

    private static long key(int x, int z) {
        // Packs x into the high 32 bits and z into the low 32, so each (x, z) pair gets a distinct
        // key.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private Long2FloatOpenHashMap stripe(long k) {
        // Multiplies the key by a constant and keeps the top 5 bits, an index from 0 to 31.
        return maps[(int) ((k * -7046029254386353131L) >>> 59)];
    }

    public float get(int x, int z) {
        long k = key(x, z);
        Long2FloatOpenHashMap m = stripe(k);
        synchronized (m) {
            return m.get(k);
        }
    }

    public void put(int x, int z, float h) {
        long k = key(x, z);
        Long2FloatOpenHashMap m = stripe(k);
        synchronized (m) {
            // A stripe above 120,000 entries is emptied before the put, dropping all its cached
            // heights.
            if (m.size() > MAX_PER_STRIPE) {
                m.clear();
            }
            m.put(k, h);
        }
    }
}
