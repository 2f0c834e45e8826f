/*
 * Stores a box of block states in a flat array, with null for an empty cell, and keeps a running
 * count of filled cells. setBlock, clear and resize set a dirty flag. getVisibleVoxels rebuilds
 * its cached list only when that flag is set, keeping filled cells that have at least one face not
 * covered by a filled neighbour. getAllVoxels builds a fresh list of every filled cell on each
 * call.
 */
package com.example.blockfinder.architect.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class VoxelVolume {

    private int sizeX, sizeY, sizeZ;
    private BlockState[] voxels;
    private int voxelCount;
    
    private boolean isDirty = true;
    private final List<VoxelEntry> visibleVoxelsCache = new ArrayList<>();

    public static class VoxelEntry {
        public final int x, y, z;
        public final BlockState state;

        public VoxelEntry(int x, int y, int z, BlockState state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }
    }

    public VoxelVolume(int sizeX, int sizeY, int sizeZ) {
        resize(sizeX, sizeY, sizeZ);
    }

    public void resize(int newX, int newY, int newZ) {
        // Sizes below 1 are raised to 1, so the array always has at least one cell; resizing
        // discards all existing content.
        this.sizeX = Math.max(1, newX);
        this.sizeY = Math.max(1, newY);
        this.sizeZ = Math.max(1, newZ);
        this.voxels = new BlockState[sizeX * sizeY * sizeZ];
        this.voxelCount = 0;
        this.isDirty = true;
    }

    private int getIndex(int x, int y, int z) {
        // x varies fastest, then y, then z; in a 4x3x2 volume, (1,2,1) maps to 1 + 4*(2 + 3*1) =
        // 21.
        return x + sizeX * (y + sizeY * z);
    }

    public boolean isInside(int x, int y, int z) {
        return x >= 0 && x < sizeX && y >= 0 && y < sizeY && z >= 0 && z < sizeZ;
    }

    public BlockState getBlock(int x, int y, int z) {
        // Out-of-range and empty cells both yield Blocks.f_50016_.m_49966_(), so callers never
        // receive null.
        if (!isInside(x, y, z)) return Blocks.f_50016_.m_49966_();
        BlockState state = voxels[getIndex(x, y, z)];
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    public boolean setBlock(int x, int y, int z, BlockState state) {
        if (!isInside(x, y, z)) return false;
        
        int index = getIndex(x, y, z);
        BlockState prev = voxels[index];
        // Null and states for which m_60795_ is true are both stored as null, so they clear the
        // cell rather than fill it.
        BlockState target = (state != null && !state.m_60795_()) ? state : null;

        // This is a reference comparison; setting the same state again returns false and leaves
        // the cache valid.
        if (prev == target) return false;

        // The count changes only when a cell flips between empty and filled; replacing one filled
        // state with another keeps it.
        if (prev != null && target == null) voxelCount--;
        else if (prev == null && target != null) voxelCount++;

        voxels[index] = target;
        isDirty = true;
        return true;
    }

    public void clear() {
        for(int i = 0; i < voxels.length; i++) {
            voxels[i] = null;
        }
        voxelCount = 0;
        isDirty = true;
    }

    public int getVoxelCount() { return voxelCount; }
    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }

    public List<VoxelEntry> getVisibleVoxels() {
        // The returned list is the shared cache itself, so a later rebuild clears and refills a
        // list a caller may still hold.
        if (!isDirty) return visibleVoxelsCache;

        visibleVoxelsCache.clear();
        if (voxelCount == 0) {
            isDirty = false;
            return visibleVoxelsCache;
        }

        for (int z = 0; z < sizeZ; z++) {
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < sizeX; x++) {
                    BlockState current = voxels[getIndex(x, y, z)];
                    if (current == null || current.m_60795_()) continue;

                    // Internal culling: skip voxels enclosed by solid neighbours on all six sides
                    boolean isExposed = !isSolid(x + 1, y, z) || 
                                        !isSolid(x - 1, y, z) ||
                                        !isSolid(x, y + 1, z) ||
                                        !isSolid(x, y - 1, z) ||
                                        !isSolid(x, y, z + 1) ||
                                        !isSolid(x, y, z - 1);

                    // Cells on the outer boundary are always kept because isSolid reports false
                    // outside the volume; in a full 3x3x3 volume only the centre (1,1,1) is
                    // skipped.
                    if (isExposed) {
                        visibleVoxelsCache.add(new VoxelEntry(x, y, z, current));
                    }
                }
            }
        }
        isDirty = false;
        return visibleVoxelsCache;
    }

    public boolean isSolid(int x, int y, int z) {
        if(!isInside(x, y, z)) return false;
        BlockState s = voxels[getIndex(x, y, z)];
        return s != null && !s.m_60795_(); 
    }

    public List<VoxelEntry> getAllVoxels() {
        // voxelCount sizes the list to exactly the number of filled cells.
        List<VoxelEntry> list = new ArrayList<>(voxelCount);
        for (int z = 0; z < sizeZ; z++) {
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < sizeX; x++) {
                    BlockState s = voxels[getIndex(x, y, z)];
                    if (s != null && !s.m_60795_()) list.add(new VoxelEntry(x, y, z, s));
                }
            }
        }
        return list;
    }
}
