// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction: the six faces with their steps and axes.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y),
    UP(0, 1, 0, Axis.Y),
    NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X),
    EAST(1, 0, 0, Axis.X);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    public int m_122429_() { return stepX; }

    public int m_122430_() { return stepY; }

    public int m_122431_() { return stepZ; }

    /** getClockWise: 90 degrees around Y (north, east, south, west); fails for up and down as in the game. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Axis m_122434_() {
        return axis;
    }

    /** getName: lower case, e.g. `north`. */
    public String m_122433_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() {
            return this != Y;
        }
    }
}
