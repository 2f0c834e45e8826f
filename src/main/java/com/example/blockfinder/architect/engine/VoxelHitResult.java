package com.example.blockfinder.architect.engine;

import net.minecraft.core.Direction;

/**
 * Represents the raycasting outcome result.
 *
 * Either hits an existing structure voxel, returns a placeable virtual plane
 * point on the floor grid, or misses.
 */
public class VoxelHitResult {

    public enum HitType {
        MISS,
        VOXEL,
        FOUNDATION_FLOOR
    }

    public final HitType type;
    public final int hitX, hitY, hitZ;
    public final Direction hitFace;
    public final int placeX, placeY, placeZ;

    public VoxelHitResult(HitType type, int hitX, int hitY, int hitZ, Direction hitFace, int placeX, int placeY, int placeZ) {
        this.type = type;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.hitFace = hitFace;
        this.placeX = placeX;
        this.placeY = placeY;
        this.placeZ = placeZ;
    }

    /**
     * A miss still fills every field, with zeros and UP, so callers must check isHit() rather than
     * the coordinates.
     */
    public static VoxelHitResult miss() {
        return new VoxelHitResult(HitType.MISS, 0, 0, 0, Direction.UP, 0, 0, 0);
    }

    /**
     * The place position is the neighbour across the hit face. For example, a hit at (2,5,3) on UP
     * gives a place position of (2,6,3).
     */
    public static VoxelHitResult voxel(int hx, int hy, int hz, Direction face) {
        return new VoxelHitResult(HitType.VOXEL, hx, hy, hz, face,
                hx + face.m_122429_(), hy + face.m_122430_(), hz + face.m_122431_());
    }

    /**
     * This uses elevation 0, so the hit Y becomes -1.
     */
    public static VoxelHitResult floor(int fx, int fz) {
        return floor(fx, 0, fz);
    }

    public static VoxelHitResult floor(int fx, int fy, int fz) {
        // Placement happens at floor Y; the hit position is the cell just below it.
        return new VoxelHitResult(HitType.FOUNDATION_FLOOR, fx, fy - 1, fz, Direction.UP, fx, fy, fz);
    }

    public boolean isHit() {
        return type != HitType.MISS;
    }
}
