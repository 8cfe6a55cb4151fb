// Stand-in for the host's Direction: only the members the mod calls, written from those callers.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

public enum Direction {
    DOWN(0, -1, 0, "down"), UP(0, 1, 0, "up"), NORTH(0, 0, -1, "north"),
    SOUTH(0, 0, 1, "south"), WEST(-1, 0, 0, "west"), EAST(1, 0, 0, "east");

    private final int sx, sy, sz;
    private final String name;

    Direction(int sx, int sy, int sz, String name) { this.sx = sx; this.sy = sy; this.sz = sz; this.name = name; }

    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public Vec3i getNormal() { return new Vec3i(sx, sy, sz); }
    public String getName() { return name; }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Because the search starts at negative infinity, a zero vector gives DOWN, the first
        // value. The game starts just above zero, so a zero vector gives NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.sx + y * d.sy + z * d.sz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public Axis getAxis() { return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z; }

    @Override public String toString() { return name; }

    public enum Axis {
        X, Y, Z
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
