package com.ralveza.rivergence.ripple.sim;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side registry of active fields. Routes world events (splashes, wakes) into the field
 * covering them - creating a field when none covers the point - ticks everything, and bounds the
 * total count.
 */
public final class RippleWorld {

    private final List<RippleField> fields = new ArrayList<>();
    private final int maxFields;
    // a point must lie at least this far inside a field to be routed to it; otherwise a new field is created
    private static final double INTERIOR_MARGIN = 2.0;

    private final RippleField.Terrain terrain;

    public RippleWorld(int maxFields, RippleField.Terrain terrain) {
        this.maxFields = maxFields;
        this.terrain = terrain;
    }

    public List<RippleField> fields() {
        return fields;
    }

    public void clear() {
        fields.clear();
    }

    private RippleField route(double x, double y, double z) {
        for (RippleField f : fields) {
            // The 2-block margin leaves a 5.6-block routing square inside a 9.6-block field, so
            // events near an edge start a new field centered on them. Fields whose layers differ
            // by 0.2 or more never share events.
            if (Math.abs(f.surfaceY - y) < 0.2 && f.isInterior(x, z, INTERIOR_MARGIN)) {
                return f;
            }
        }
        if (fields.size() >= maxFields) {
            // recycle the oldest
            int oldest = 0;
            for (int i = 1; i < fields.size(); i++) {
                // age counts ticks since creation, so the largest age is the oldest field.
                // Removing before adding keeps the count at maxFields.
                if (fields.get(i).age > fields.get(oldest).age) {
                    oldest = i;
                }
            }
            fields.remove(oldest);
        }
        RippleField f = new RippleField(x, z, y);
        // Without terrain every cell stays wet.
        if (terrain != null) {
            f.refreshWet(terrain);
        }
        fields.add(f);
        return f;
    }

    /** A splash at the surface; size and speed scale its strength, size also its spread. */
    public void splash(double x, double y, double z, float size, float speed) {
        RippleField f = route(x, y, z);
        // Example: speed 0.5 and size 1 give min(1.6, 1.15) x 1.2 = 1.38, an amplitude of 0.124
        // and a radius of 0.22.
        float magnitude = Math.min(1.6f, 0.35f + speed * 1.6f) * (0.6f + size * 0.6f);
        float radius = 0.14f + 0.08f * Math.min(size, 1.5f);
        f.droplet(x, z, magnitude * 0.09f, radius, 7f, 20f, 46);
    }

    /** A small, short droplet at the surface. */
    public void drip(double x, double y, double z, float magnitude) {
        RippleField f = route(x, y, z);
        f.droplet(x, z, magnitude * 0.035f, 0.14f, 7f, 12f, 28);
    }

    /** A body moving through the surface: a trail of small impulses along its path. */
    public void wake(double fx, double fz, double tx, double tz, double y, float width, float strength) {
        double dx = tx - fx, dz = tz - fz;
        double length = Math.sqrt(dx * dx + dz * dz);
        // One impulse every 0.12 blocks. Length 1 gives 9 steps, each scaled by 0.111 / 0.12 =
        // 0.93, so total strength tracks path length. k starts at 1, so the start point, already
        // hit as the previous call's end, is not hit again.
        int steps = Math.max(1, (int) Math.ceil(length / 0.12));
        float spread = Math.max(0.13f, width * 0.3f);
        for (int k = 1; k <= steps; k++) {
            double x = fx + dx * (k / (double) steps);
            double z = fz + dz * (k / (double) steps);
            // Each step is routed separately, so a long wake can spill into or create neighboring
            // fields.
            RippleField f = route(x, y, z);
            f.impulse(x, z, strength * 0.0055f * (float) (length / steps / 0.12), spread);
        }
    }

    public void tick() {
        // Iterates backwards so removing a dead field does not skip the next one.
        for (int i = fields.size() - 1; i >= 0; i--) {
            RippleField f = fields.get(i);
            f.step();
            // periodic terrain refresh every 20 ticks
            if (terrain != null && f.age % 20 == 0) {
                f.refreshWet(terrain);
            }
            if (f.isDead()) {
                fields.remove(i);
            }
        }
    }
}
