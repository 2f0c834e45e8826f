// Stand-in for Minecraft 1.20.1's net.minecraft.core.Vec3i: an integer vector with value equality.
package net.minecraft.core;

public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }

    public int m_123342_() { return y; }

    public int m_123343_() { return z; }

    /** toShortString: `x, y, z`. */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    /** distToCenterSqr: squared distance from the centre of this block to the point. */
    public double m_203193_(Position p) {
        double dx = x + 0.5 - p.x();
        double dy = y + 0.5 - p.y();
        double dz = z + 0.5 - p.z();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
