/* Stand-in host: not Minecraft's code. A chunk's position, and its packing into a long. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_, x;
    public final int f_45579_, z;

    public ChunkPos(int x, int z) {
        this.f_45578_ = this.x = x;
        this.f_45579_ = this.z = z;
    }

    public ChunkPos(BlockPos p) { this(p.getX() >> 4, p.getZ() >> 4); }

    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long asLong(int x, int z) { return m_45589_(x, z); }
    public static int m_45592_(long packed) { return (int) (packed & 0xFFFFFFFFL); }
    public static int m_45602_(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }
    public static int getX(long packed) { return m_45592_(packed); }
    public static int getZ(long packed) { return m_45602_(packed); }
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }
    public int m_45604_() { return f_45578_ << 4; }
    public int m_45605_() { return f_45579_ << 4; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    /**
     * Hashes the packed long, unlike Minecraft's ChunkPos, which mixes x and z with its own
     * formula, so hash order can differ.
     */
    @Override public int hashCode() { return Long.hashCode(m_45588_()); }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
