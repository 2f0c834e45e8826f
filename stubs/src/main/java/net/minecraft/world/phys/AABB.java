// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.AABB: an axis-aligned box with a real segment clip.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    private final double[] min;
    private final double[] max;

    /** The unit box of the block. */
    public AABB(BlockPos pos) {
        min = new double[] {pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
        max = new double[] {pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1};
    }

    /** clip: where the segment from -> to enters the box; empty if it misses or starts inside. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (delta[i] == 0) {
                if (start[i] < min[i] || start[i] > max[i]) return Optional.empty();
                continue;
            }
            double t1 = (min[i] - start[i]) / delta[i];
            double t2 = (max[i] - start[i]) / delta[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        if (enter > exit || enter < 0 || enter > 1) return Optional.empty();
        return Optional.of(from.m_82549_(new Vec3(delta[0], delta[1], delta[2]).m_82490_(enter)));
    }
}
