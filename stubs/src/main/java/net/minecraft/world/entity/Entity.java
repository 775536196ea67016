/* Stand-in host: not Minecraft's code. Something in a level with a position, a box and a motion. */
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private final int id = IDS.incrementAndGet();
    public double f_19854_, f_19855_, f_19856_;
    private double x, y, z;
    private float yRot, xRot;
    public int f_19797_;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    protected boolean onGround;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public int m_19879_() { return id; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float m_146908_() { return yRot; }
    public float getYRot() { return yRot; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public net.minecraft.world.level.ChunkPos chunkPosition() { return new net.minecraft.world.level.ChunkPos(m_20183_()); }
    public double m_20188_() { return y + type.height() * 0.85; }
    public float m_20205_() { return type.width(); }
    public float m_20206_() { return type.height(); }
    public AABB m_20191_() {
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }
    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public double m_20280_(Entity o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    /**
     * Nothing here ever sets this flag, so it stays false, while the game's entities become
     * removed through remove or discard.
     */
    public boolean m_213877_() { return removed; }
    public boolean m_5833_() { return false; }

    /** Whether water covers any part of the box's lowest block. */
    public boolean m_20069_() {
        // Only the block just above the feet is checked, on each call; the game keeps a flag set
        // once per tick from any water touching the whole box.
        return level != null && level.m_6425_(BlockPos.m_274561_(x, y + 0.01, z)).m_205070_(FluidTags.f_13131_);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** One tick: remember the old position, then move by the motion, which gravity and the water
     * change: things fall through air, slow down and sink slowly in water, and stop on solid blocks. */
    public void tick() {
        // The game's Entity.tick does not move the entity; motion there comes from subclass
        // movement code, not from this built-in gravity, water and ground model.
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19797_++;
        Vec3 d = deltaMovement;
        boolean water = m_20069_();
        double dy = water ? d.y * 0.8 + buoyancy() : (d.y - 0.08) * 0.98;
        double drag = water ? 0.8 : onGround ? 0.6 : 0.91;
        double nx = x + d.x, nz = z + d.z, ny = y + dy;
        if (solid(nx, y + 0.01, nz)) {
            nx = x;
            nz = z;
        }
        onGround = false;
        if (dy < 0 && solid(nx, ny, nz)) {
            ny = Math.floor(ny) + 1;
            dy = 0;
            onGround = true;
        }
        setPos(nx, ny, nz);
        deltaMovement = new Vec3(d.x * drag, dy, d.z * drag);
    }

    /** How water pushes this up each tick: a little less than it sinks, by default. */
    protected double buoyancy() { return -0.005; }

    private boolean solid(double x, double y, double z) {
        return level.m_8055_(BlockPos.m_274561_(x, y, z)).isSolid();
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + " at " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]"; }
}
