/* Stand-in host: not Minecraft's code. The six directions, their axes and the horizontal plane. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }


    /** 0 south, 1 west, 2 north, 3 east. */
    public static Direction m_122407_(int i) {
        // A negative index counts back here, so -1 gives east. Minecraft takes the absolute
        // remainder, which gives west for -1.
        return switch (Math.floorMod(i, 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }


    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Axis implements StringRepresentable {
        X, Y, Z;
        @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        public Direction m_235690_(RandomSource r) { return faces.get(r.m_188503_(faces.size())); }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
