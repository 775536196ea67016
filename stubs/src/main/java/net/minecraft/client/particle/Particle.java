/* Stand-in host: not Minecraft's code. A particle: it moves by its speed, falls by its gravity,
 * stops on solid blocks when it has physics, and is removed when its lifetime is up. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean hasPhysics = true;
    protected boolean onGround;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1, gCol = 1, bCol = 1;
    protected float alpha = 1;
    protected float friction = 0.98F;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.m_188501_() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_172260_(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves, stopping on the top of a solid block when the particle has physics. */
    public void move(double dx, double dy, double dz) {
        double ny = y + dy;
        // Only a downward step is checked, against the single block at the destination point, and
        // the particle snaps onto that block's top; Minecraft sweeps the particle's box against
        // block shapes on all axes.
        if (hasPhysics && dy < 0 && level.m_8055_(BlockPos.m_274561_(x + dx, ny, z + dz)).isSolid()) {
            ny = Math.floor(ny) + 1;
            yd = 0;
            onGround = true;
        } else {
            onGround = false;
        }
        setPos(x + dx, ny, z + dz);
    }

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        return level.m_46805_(pos) ? LevelRenderer.m_109541_(level, pos) : 0;
    }

    public abstract ParticleRenderType getRenderType();

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public float alpha() { return alpha; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
}
