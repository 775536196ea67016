/* Stand-in host: not Minecraft's code. A point or vector in doubles. */
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = this.x = x;
        this.f_82480_ = this.y = y;
        this.f_82481_ = this.z = z;
    }

    public double m_82553_() { return Math.sqrt(x * x + y * y + z * z); }
    public Vec3 m_82541_() {
        double l = m_82553_();
        return l < 1.0E-4 ? ZERO : new Vec3(x / l, y / l, z / l);
    }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
