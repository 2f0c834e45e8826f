// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos: an immutable block position with value equality.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** offset by a vector */
    public BlockPos m_121955_(Vec3i v) {
        return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** subtract */
    public BlockPos m_121996_(Vec3i v) {
        return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
    }

    /** relative: the neighbour on that face */
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** above */
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }
}
