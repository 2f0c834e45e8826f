// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.Vec3: an immutable double vector.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

/**
 * Only add, scale and squared distance are offered here, while the game's Vec3 has many more
 * vector operations.
 */
public class Vec3 implements Position {
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** add */
    public Vec3 m_82549_(Vec3 v) {
        return new Vec3(f_82479_ + v.f_82479_, f_82480_ + v.f_82480_, f_82481_ + v.f_82481_);
    }

    /** scale */
    public Vec3 m_82490_(double factor) {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    /** distanceToSqr */
    public double m_82557_(Vec3 v) {
        double dx = v.f_82479_ - f_82479_;
        double dy = v.f_82480_ - f_82480_;
        double dz = v.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public double x() { return f_82479_; }

    @Override
    public double y() { return f_82480_; }

    @Override
    public double z() { return f_82481_; }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
