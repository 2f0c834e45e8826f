// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.BlockHitResult: a block face hit, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    /** A hit on that face of the block at pos, at location. */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    /** A miss (type MISS) ending at location. */
    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(true, location, direction, blockPos);
    }

    @Override
    public HitResult.Type m_6662_() {
        return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK;
    }

    public BlockPos m_82425_() {
        return blockPos;
    }

    public Direction m_82434_() {
        return direction;
    }
}
