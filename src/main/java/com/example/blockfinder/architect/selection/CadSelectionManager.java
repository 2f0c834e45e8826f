/*
 * Keeps the CAD tool's block selection over a VoxelVolume and moves, rotates, flips, copies and
 * deletes it. Selected cells are packed into longs. While the selection is lifted, its blocks are
 * held in floatingVoxels and drawn at each key plus a shared offset. Commit writes them at their
 * new place as one undo entry, together with the cells the lift emptied, and cancel puts them back
 * where they came from. The picking methods call commit first when blocks are lifted, and they
 * leave the offset at zero. translate, rotateY and flip lift on demand through ensureLifted, while
 * duplicate lifts a copy and leaves the originals in place.
 */
package com.example.blockfinder.architect.selection;

import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class CadSelectionManager {

    /**
     * Chooses how a finished 2D marquee picks blocks. VISIBLE_2D keeps only blocks that a screen
     * raycast reaches first. Every other mode, XRAY_2D and BOX_3D alike, keeps each block whose
     * centre projects into the rectangle. BOX_3D is the default.
     */
    public enum SelectMode {
        BOX_3D("📦", "3D Box (Prism)"),
        VISIBLE_2D("👁", "Visible Surface (2D)"),
        XRAY_2D("⚡", "X-Ray / All (2D)");

        public final String icon;
        public final String label;

        SelectMode(String icon, String label) {
            this.icon = icon;
            this.label = label;
        }

        public String getLabel() {
            // The key is built from the constant name, so BOX_3D gives
            // architect.select.mode.box_3d. When I18n.m_118936_ rejects the key, the hard-coded
            // label is returned instead of m_118938_'s text.
            String key = "architect.select.mode." + this.name().toLowerCase();
            return I18n.m_118936_(key) ? I18n.m_118938_(key) : this.label;
        }
    }

    private SelectMode selectMode = SelectMode.BOX_3D;
    /**
     * Packed cell keys of the selection in lift-time coordinates. Each one appears on screen at
     * the key plus the offset below.
     */
    private final Set<Long> selectedVoxels = new HashSet<>();
    /**
     * Block state per selected key, filled when a block is picked or lifted. A key picked with a
     * null state has no entry here, and rotateY, flip and commit rebuild the selection from this
     * map, so such keys drop out.
     */
    private final Map<Long, BlockState> floatingVoxels = new HashMap<>();

    /**
     * Shift applied to every key while lifted. translate adds to it, and rotateY, flip and commit
     * fold it into the keys and reset it to zero.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;
    /**
     * True while floatingVoxels holds blocks taken out of the volume, or copied by duplicate, that
     * commit has not yet written back.
     */
    private boolean isLifted = false;
    /** The cells the lift emptied, as the first deltas of the commit's undo entry. */
    private HistoryManager.VoxelAction liftAction = null;
    /** The selection and its blocks as they were lifted, before any rotate or flip rewrote the keys. */
    private final Set<Long> liftedSelection = new HashSet<>();
    private final Map<Long, BlockState> liftedFloating = new HashMap<>();

    private boolean marquee3DDragging = false;
    /**
     * Corners of the 3D drag in cell coordinates, kept in the order given and not sorted;
     * getMarquee3DBounds orders them.
     */
    private int marquee3DStartX, marquee3DStartY, marquee3DStartZ;
    private int marquee3DEndX, marquee3DEndY, marquee3DEndZ;

    private boolean marquee2DDragging = false;
    /**
     * Screen coordinates of the 2D drag's anchor and of the current pointer.
     */
    private double screenStartX, screenStartY, screenCurX, screenCurY;

    /**
     * Keeps the low 16 bits of each coordinate: x in bits 32-47, y in 16-31 and z in 0-15. Only
     * values from -32768 to 32767 come back unchanged; for example, 32768 unpacks as -32768.
     */
    public static long pack(int x, int y, int z) {
        return ((long)(x & 0xFFFF) << 32) | ((long)(y & 0xFFFF) << 16) | (long)(z & 0xFFFF);
    }
    // Each coordinate is stored as a signed 16-bit value
    public static int unpackX(long packed) { return (short)((packed >> 32) & 0xFFFF); }
    public static int unpackY(long packed) { return (short)((packed >> 16) & 0xFFFF); }
    public static int unpackZ(long packed) { return (short)(packed & 0xFFFF); }

    public SelectMode getSelectMode() { return selectMode; }
    public void setSelectMode(SelectMode mode) { this.selectMode = mode; }
    public boolean hasSelection() { return !selectedVoxels.isEmpty(); }
    public int getSelectionCount() { return selectedVoxels.size(); }
    /**
     * Read-only views over the live collections, so they reflect every later change to the
     * selection.
     */
    public Set<Long> getSelectedVoxels() { return Collections.unmodifiableSet(selectedVoxels); }
    public Map<Long, BlockState> getFloatingVoxels() { return Collections.unmodifiableMap(floatingVoxels); }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    public int getOffsetZ() { return offsetZ; }

    public boolean isSelected(int x, int y, int z) {
        // Subtracts the offset so that a cell on screen matches its lift-time key; key (1,0,0)
        // with offsetX 2 reports (3,0,0) as selected.
        return selectedVoxels.contains(pack(x - offsetX, y - offsetY, z - offsetZ));
    }

    /**
     * Commits lifted blocks back into the volume before forgetting the selection, and stops any
     * drag in progress.
     */
    public void clearSelection(VoxelVolume volume, HistoryManager history) {
        if (isLifted && volume != null) commit(volume, history);
        selectedVoxels.clear();
        floatingVoxels.clear();
        offsetX = 0; offsetY = 0; offsetZ = 0;
        isLifted = false;
        marquee3DDragging = false;
        marquee2DDragging = false;
    }
    /**
     * Three cases: with neither flag the selection is replaced by this cell, toggle adds or
     * removes it, and multiSelect alone adds it. Toggle wins when both flags are set. A null state
     * selects the cell without a floatingVoxels entry.
     */
    public void selectSingle(int x, int y, int z, BlockState state, boolean toggle, boolean multiSelect, VoxelVolume volume, HistoryManager history) {
        if (isLifted && volume != null) commit(volume, history);
        long key = pack(x, y, z);
        if (!multiSelect && !toggle) {
            selectedVoxels.clear();
            floatingVoxels.clear();
            selectedVoxels.add(key);
            if (state != null) floatingVoxels.put(key, state);
        } else if (toggle) {
            if (selectedVoxels.contains(key)) {
                selectedVoxels.remove(key);
                floatingVoxels.remove(key);
            } else {
                selectedVoxels.add(key);
                if (state != null) floatingVoxels.put(key, state);
            }
        } else {
            selectedVoxels.add(key);
            if (state != null) floatingVoxels.put(key, state);
        }
        // Picked keys are volume coordinates, so the offset returns to zero.
        offsetX = 0; offsetY = 0; offsetZ = 0; isLifted = false;
    }
    /**
     * Replaces the selection with every volume entry whose state is non-null and not m_60795_,
     * keeping each state in floatingVoxels.
     */
    public void selectAll(VoxelVolume volume, HistoryManager history) {
        if (volume == null) return;
        if (isLifted) commit(volume, history);
        selectedVoxels.clear();
        floatingVoxels.clear();
        for (VoxelVolume.VoxelEntry entry : volume.getAllVoxels()) {
            if (entry.state != null && !entry.state.m_60795_()) {
                long key = pack(entry.x, entry.y, entry.z);
                selectedVoxels.add(key);
                floatingVoxels.put(key, entry.state);
            }
        }
        offsetX = 0; offsetY = 0; offsetZ = 0; isLifted = false;
    }

    public boolean isMarquee3DDragging() { return marquee3DDragging; }
    public void start3DMarquee(int x, int y, int z, boolean add, VoxelVolume volume, HistoryManager history) {
        // Any lifted blocks are committed before the drag begins; without add, the selection is
        // also cleared.
        if (!add) clearSelection(volume, history);
        else if (isLifted) commit(volume, history);
        marquee3DDragging = true;
        marquee3DStartX = x; marquee3DStartY = y; marquee3DStartZ = z;
        // The end starts at the anchor, so a drag that never moves selects the single cell it
        // began on.
        marquee3DEndX = x; marquee3DEndY = y; marquee3DEndZ = z;
    }
    public void update3DMarquee(int x, int y, int z) {
        if (marquee3DDragging) {
            marquee3DEndX = x; marquee3DEndY = y; marquee3DEndZ = z;
        }
    }
    /**
     * Returns {minX, minY, minZ, maxX, maxY, maxZ}, inclusive, or null when no drag is active. For
     * example, start (5,0,2) and end (3,1,2) give {3,0,2,5,1,2}.
     */
    public int[] getMarquee3DBounds() {
        if (!marquee3DDragging) return null;
        int minX = Math.min(marquee3DStartX, marquee3DEndX); int minY = Math.min(marquee3DStartY, marquee3DEndY); int minZ = Math.min(marquee3DStartZ, marquee3DEndZ);
        int maxX = Math.max(marquee3DStartX, marquee3DEndX); int maxY = Math.max(marquee3DStartY, marquee3DEndY); int maxZ = Math.max(marquee3DStartZ, marquee3DEndZ);
        return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
    }
    public void finish3DMarquee(VoxelVolume volume) {
        if (!marquee3DDragging || volume == null) { marquee3DDragging = false; return; }
        int[] b = getMarquee3DBounds();
        // The flag is cleared only after getMarquee3DBounds runs, because that method returns null
        // once the flag is false.
        marquee3DDragging = false; if (b == null) return;
        int minX = b[0], minY = b[1], minZ = b[2];
        int maxX = b[3], maxY = b[4], maxZ = b[5];
        // Tests every cell of the inclusive box, so {3,0,2,5,1,2} gives 3*2*1 = 6 cells. Cells
        // outside the volume, or with null or m_60795_ states, are skipped. Hits are added to
        // whatever selection start3DMarquee left.
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (volume.isInside(x, y, z)) {
                        BlockState state = volume.getBlock(x, y, z);
                        if (state != null && !state.m_60795_()) {
                            long key = pack(x, y, z);
                            selectedVoxels.add(key);
                            floatingVoxels.put(key, state);
                        }
                    }
                }
            }
        }
        offsetX = 0; offsetY = 0; offsetZ = 0; isLifted = false;
    }

    public boolean isMarquee2DDragging() { return marquee2DDragging; }
    public void start2DMarquee(double sx, double sy, boolean add, VoxelVolume volume, HistoryManager history) {
        // As in start3DMarquee, lifted blocks are committed, and without add the selection is
        // cleared as well.
        if (!add) clearSelection(volume, history);
        else if (isLifted) commit(volume, history);
        marquee2DDragging = true;
        screenStartX = sx; screenStartY = sy;
        screenCurX = sx; screenCurY = sy;
    }
    public void update2DMarquee(double sx, double sy) {
        if (marquee2DDragging) { screenCurX = sx; screenCurY = sy; }
    }
    /**
     * Uses the same min/max ordering as the 3D bounds and returns {minX, minY, maxX, maxY} in
     * screen units.
     */
    public double[] getMarquee2DRect() {
        if (!marquee2DDragging) return null;
        double minX = Math.min(screenStartX, screenCurX); double minY = Math.min(screenStartY, screenCurY);
        double maxX = Math.max(screenStartX, screenCurX); double maxY = Math.max(screenStartY, screenCurY);
        return new double[]{minX, minY, maxX, maxY};
    }

    /**
     * modelView must map volume coordinates straight to the screen units of the rectangle, because
     * its x and y output are compared with the rectangle directly. The remaining camera arguments
     * only reach RaycastEngine.raycast for the visible-only test.
     */
    public void finish2DMarquee(org.joml.Matrix4f modelView, double screenCenterX, double screenCenterY, float yaw, float pitch, float baseScale, float panX, float panY, int gridElevationY, VoxelVolume volume) {
        if (!marquee2DDragging || volume == null) { marquee2DDragging = false; return; }
        double[] rect = getMarquee2DRect();
        // As in finish3DMarquee, the flag is cleared after the rectangle is read.
        marquee2DDragging = false; if (rect == null) return;
        double minSX = rect[0], minSY = rect[1], maxSX = rect[2], maxSY = rect[3];
        // A diagonal under 3 units counts as a click, not a drag. A 2 by 2 drag has a diagonal of
        // about 2.83 and selects nothing.
        if (Math.hypot(maxSX - minSX, maxSY - minSY) < 3) return;
        
        List<VoxelVolume.VoxelEntry> entries = volume.getAllVoxels();
        org.joml.Vector3f proj = new org.joml.Vector3f();
        boolean visibleOnly = (selectMode == SelectMode.VISIBLE_2D);
        // Each block's centre is projected, and the block is kept when that point lands in the
        // rectangle, whether or not other blocks hide it.
        if (!visibleOnly) {
            for (VoxelVolume.VoxelEntry entry : entries) {
                if (entry.state == null || entry.state.m_60795_()) continue;
                proj.set(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                modelView.transformPosition(proj);
                double sx = proj.x, sy = proj.y;
                if (sx >= minSX && sx <= maxSX && sy >= minSY && sy <= maxSY) {
                    long key = pack(entry.x, entry.y, entry.z);
                    selectedVoxels.add(key);
                    floatingVoxels.put(key, entry.state);
                }
            }
        } else {
            // Unprojects the screen centre at depths +2500 and -2500 through the inverted matrix.
            // The normalised difference from pNear to pFar is the viewing direction in volume
            // space.
            org.joml.Matrix4f inv = new org.joml.Matrix4f(modelView).invert();
            org.joml.Vector3f pNear = inv.transformPosition(new org.joml.Vector3f((float)screenCenterX, (float)screenCenterY, 2500f));
            org.joml.Vector3f pFar = inv.transformPosition(new org.joml.Vector3f((float)screenCenterX, (float)screenCenterY, -2500f));
            org.joml.Vector3f camRayDir = new org.joml.Vector3f(pFar).sub(pNear).normalize();

            for (VoxelVolume.VoxelEntry entry : entries) {
                if (entry.state == null || entry.state.m_60795_()) continue;
                int ex = entry.x, ey = entry.y, ez = entry.z;
                boolean voxelVisible = false;
                // A block counts as visible when any of its six faces passes three tests: its
                // neighbour is not solid, the face points toward the viewer, and a raycast through
                // the face's projected point hits this very cell first.
                for (Direction dir : Direction.values()) {
                    int nx = ex + dir.m_122429_(); int ny = ey + dir.m_122430_(); int nz = ez + dir.m_122431_();
                    if (!volume.isSolid(nx, ny, nz)) {
                        float dot = dir.m_122429_() * camRayDir.x + dir.m_122430_() * camRayDir.y + dir.m_122431_() * camRayDir.z;
                        // A face turned toward the viewer has a normal opposite to the ray. A dot
                        // product that is positive, zero or within 0.001 of zero means the face
                        // points away or is edge-on, so it is skipped.
                        if (dot >= -0.001f) continue;
                        // The sample point sits 0.49 from the centre, just inside the face rather
                        // than on its boundary plane.
                        float fx = ex + 0.5f + dir.m_122429_() * 0.49f;
                        float fy = ey + 0.5f + dir.m_122430_() * 0.49f;
                        float fz = ez + 0.5f + dir.m_122431_() * 0.49f;
                        proj.set(fx, fy, fz);
                        modelView.transformPosition(proj);
                        double sx = proj.x, sy = proj.y;
                        if (sx >= minSX && sx <= maxSX && sy >= minSY && sy <= maxSY) {
                            // At most three faces can pass the dot test, so a block costs up to
                            // three raycasts. The loop stops at the first face that proves the
                            // block visible.
                            VoxelHitResult hit = RaycastEngine.raycast(sx, sy, screenCenterX, screenCenterY, yaw, pitch, baseScale, panX, panY, gridElevationY, volume);
                            // A miss, or another block in front, leaves the face hidden; only a
                            // VOXEL hit on this exact cell counts.
                            if (hit.isHit() && hit.type == VoxelHitResult.HitType.VOXEL && hit.hitX == ex && hit.hitY == ey && hit.hitZ == ez) {
                                voxelVisible = true; break;
                            }
                        }
                    }
                }
                if (voxelVisible) {
                    long key = pack(ex, ey, ez);
                    selectedVoxels.add(key);
                    floatingVoxels.put(key, entry.state);
                }
            }
        }
        offsetX = 0; offsetY = 0; offsetZ = 0; isLifted = false;
    }

    public boolean isMarqueeDragging() { return marquee3DDragging || marquee2DDragging; }
    /**
     * Drops either drag without selecting anything; the selection is left as it is.
     */
    public void cancelMarquee() { marquee3DDragging = false; marquee2DDragging = false; }

    /**
     * Inclusive bounds of the selection as it appears now, meaning keys plus offset, returned as
     * {minX, minY, minZ, maxX, maxY, maxZ}. Returns null when nothing is selected. The bounds come
     * from selectedVoxels, so keys without a floating block count too.
     */
    public int[] getBoundingBox() {
        if (selectedVoxels.isEmpty()) return null;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long packed : selectedVoxels) {
            int x = unpackX(packed) + offsetX;
            int y = unpackY(packed) + offsetY;
            int z = unpackZ(packed) + offsetZ;
            if (x < minX) minX = x; if (y < minY) minY = y; if (z < minZ) minZ = z;
            if (x > maxX) maxX = x; if (y > maxY) maxY = y; if (z > maxZ) maxZ = z;
        }
        return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    public String getSelectionTelemetry() {
        int[] b = getBoundingBox();
        if (b == null) return I18n.m_118938_("architect.cad.no_selection");
        // Sizes are inclusive: bounds 0..2 give a width of 3, and a single block gives 1 x 1 x 1.
        int w = b[3] - b[0] + 1;
        int h = b[4] - b[1] + 1;
        int d = b[5] - b[2] + 1;
        return I18n.m_118938_("architect.cad.selection_info", w, h, d, selectedVoxels.size());
    }

    /**
     * Takes the selected blocks out of the volume once per lift. Keys are read without the offset,
     * because the methods that end a lift or replace the selection reset it to zero. Each cell
     * inside the volume whose state is not m_60795_ gets three things: its current state is copied
     * into floatingVoxels, replacing the one stored at selection time; the cell is set to the
     * f_50016_ default state; and a delta is added to liftAction. Other keys keep whatever
     * floating entry they had.
     */
    private void ensureLifted(VoxelVolume volume) {
        if (!isLifted && volume != null) {
            liftAction = new HistoryManager.VoxelAction("CAD Commit Move");
            for (long key : selectedVoxels) {
                int x = unpackX(key), y = unpackY(key), z = unpackZ(key);
                if (volume.isInside(x, y, z)) {
                    BlockState current = volume.getBlock(x, y, z);
                    if (!current.m_60795_()) {
                        floatingVoxels.put(key, current);
                        volume.setBlock(x, y, z, Blocks.f_50016_.m_49966_());
                        liftAction.addDelta(x, y, z, current, Blocks.f_50016_.m_49966_());
                    }
                }
            }
            // The snapshot is taken after floatingVoxels is refreshed, so cancel restores the
            // states that were actually removed from the volume.
            rememberLift();
            isLifted = true;
        }
    }

    /**
     * Copies the selection and its floating blocks so that cancel and deleteSelected can still
     * reach the lift-time cells after rotateY or flip rewrite the keys.
     */
    private void rememberLift() {
        liftedSelection.clear();
        liftedSelection.addAll(selectedVoxels);
        liftedFloating.clear();
        liftedFloating.putAll(floatingVoxels);
    }
    /**
     * Moves only the offset; the keys and the volume stay untouched until commit. Two calls of
     * translate(1,0,0) leave offsetX at 2. Returns false when nothing is selected or there is no
     * volume.
     */
    public boolean translate(int dx, int dy, int dz, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        offsetX += dx; offsetY += dy; offsetZ += dz;
        return true;
    }
    /**
     * Rebuilds the keys at their turned positions, keeping y, and turns each block state a quarter
     * turn through m_60717_.
     */
    public boolean rotateY(boolean clockwise, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        int[] b = getBoundingBox();
        if (b == null) return false;
        // The rotation turns around the bounding-box centre in the XZ plane. With bounds 0..2 on
        // both axes the centre is (1,1), so clockwise moves (2,1) to (1,2). Even-sized boxes give
        // .5 centres, and Math.round rounds .5 up.
        float midX = (b[0] + b[3]) / 2.0f;
        float midZ = (b[2] + b[5]) / 2.0f;
        Map<Long, BlockState> newFloating = new HashMap<>();
        Set<Long> newSelected = new HashSet<>();
        // Iterates floatingVoxels, so the offset is folded into the new keys, and selected keys
        // with no floating block leave the selection.
        for (Map.Entry<Long, BlockState> entry : floatingVoxels.entrySet()) {
            int x = unpackX(entry.getKey()) + offsetX;
            int y = unpackY(entry.getKey()) + offsetY;
            int z = unpackZ(entry.getKey()) + offsetZ;
            float relX = x - midX; float relZ = z - midZ;
            int nx, nz;
            if (clockwise) { nx = Math.round(midX - relZ); nz = Math.round(midZ + relX); }
            else { nx = Math.round(midX + relZ); nz = Math.round(midZ - relX); }
            long newKey = pack(nx, y, nz);
            BlockState rotatedState = entry.getValue().m_60717_(clockwise ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
            newFloating.put(newKey, rotatedState);
            newSelected.add(newKey);
        }
        floatingVoxels.clear(); floatingVoxels.putAll(newFloating);
        selectedVoxels.clear(); selectedVoxels.addAll(newSelected);
        // The offset is already part of the new keys.
        offsetX = 0; offsetY = 0; offsetZ = 0;
        return true;
    }
    /**
     * Mirrors each block across the bounding box on the given axis with x' = min + max - x. Bounds
     * 2..5 send 2 to 5 and 3 to 4, and the box itself stays in place.
     */
    public boolean flip(Direction.Axis axis, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        int[] b = getBoundingBox();
        if (b == null) return false;
        Map<Long, BlockState> newFloating = new HashMap<>();
        Set<Long> newSelected = new HashSet<>();
        for (Map.Entry<Long, BlockState> entry : floatingVoxels.entrySet()) {
            int x = unpackX(entry.getKey()) + offsetX;
            int y = unpackY(entry.getKey()) + offsetY;
            int z = unpackZ(entry.getKey()) + offsetZ;
            int nx = (axis == Direction.Axis.X) ? (b[0] + b[3] - x) : x;
            int ny = (axis == Direction.Axis.Y) ? (b[1] + b[4] - y) : y;
            int nz = (axis == Direction.Axis.Z) ? (b[2] + b[5] - z) : z;
            long newKey = pack(nx, ny, nz);
            BlockState mirroredState = entry.getValue();
            // X and Z flips also mirror the block state through m_60715_; a Y flip moves blocks
            // but leaves their states unchanged.
            if (axis == Direction.Axis.X) mirroredState = mirroredState.m_60715_(Mirror.FRONT_BACK);
            else if (axis == Direction.Axis.Z) mirroredState = mirroredState.m_60715_(Mirror.LEFT_RIGHT);
            newFloating.put(newKey, mirroredState);
            newSelected.add(newKey);
        }
        floatingVoxels.clear(); floatingVoxels.putAll(newFloating);
        selectedVoxels.clear(); selectedVoxels.addAll(newSelected);
        offsetX = 0; offsetY = 0; offsetZ = 0;
        return true;
    }
    /**
     * Commits any lift first, then lifts a copy of the blocks now in the volume at the selected
     * keys without emptying their cells, so the next commit adds a second set. No liftAction is
     * created here, so this copy adds no lift deltas to that commit's undo entry.
     */
    public boolean duplicate(VoxelVolume volume, HistoryManager history) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        if (isLifted) commit(volume, history);
        Map<Long, BlockState> copy = new HashMap<>();
        for (long key : selectedVoxels) {
            int x = unpackX(key), y = unpackY(key), z = unpackZ(key);
            // Keys outside the volume stay selected but get no floating block. Cells inside are
            // copied whatever their state.
            if (volume.isInside(x, y, z)) copy.put(key, volume.getBlock(x, y, z));
        }
        floatingVoxels.clear();
        floatingVoxels.putAll(copy);
        offsetX = 0; offsetY = 0; offsetZ = 0;
        // The snapshot makes cancel write the same blocks back to the source cells, which leaves
        // the volume as it was.
        rememberLift();
        isLifted = true;
        return true;
    }
    /**
     * Writes each floating block at key plus offset into the VoxelAction that recorded the lift,
     * so one undo entry covers both the emptied source and the filled target. Returns false,
     * clearing only isLifted, when nothing is lifted, there is no volume or nothing floats.
     */
    public boolean commit(VoxelVolume volume, HistoryManager history) {
        if (!isLifted || volume == null || floatingVoxels.isEmpty()) { isLifted = false; return false; }
        // Without a stored liftAction a fresh action is started. The field is set to null so that
        // a later lift cannot reuse these deltas.
        HistoryManager.VoxelAction action = liftAction != null ? liftAction : new HistoryManager.VoxelAction("CAD Commit Move");
        liftAction = null;
        Set<Long> committedKeys = new HashSet<>();
        Map<Long, BlockState> committedFloating = new HashMap<>();
        for (Map.Entry<Long, BlockState> entry : floatingVoxels.entrySet()) {
            int nx = unpackX(entry.getKey()) + offsetX;
            int ny = unpackY(entry.getKey()) + offsetY;
            int nz = unpackZ(entry.getKey()) + offsetZ;
            long newKey = pack(nx, ny, nz);
            BlockState state = entry.getValue();
            committedKeys.add(newKey);
            committedFloating.put(newKey, state);
            // Blocks that land outside the volume are not written and get no delta, but their keys
            // still join the new selection.
            if (volume.isInside(nx, ny, nz)) {
                BlockState targetOld = volume.getBlock(nx, ny, nz);
                volume.setBlock(nx, ny, nz, state);
                action.addDelta(nx, ny, nz, targetOld, state);
            }
        }
        // Key (1,0,0) with offset (2,0,0) is written at (3,0,0) and becomes the new selection key,
        // which matches the offset reset to zero. The selection is rebuilt from floatingVoxels, so
        // keys without a floating block drop out.
        selectedVoxels.clear(); selectedVoxels.addAll(committedKeys);
        floatingVoxels.clear(); floatingVoxels.putAll(committedFloating);
        offsetX = 0; offsetY = 0; offsetZ = 0; isLifted = false;
        // The action is pushed after the state is reset; a null history still leaves the blocks
        // written.
        if (history != null) history.pushAction(action);
        return true;
    }
    public boolean cancel(VoxelVolume volume) {
        // Returns false unless something is lifted and a volume is given.
        if (!isLifted || volume == null) return false;
        // The selection and floating map return to what was lifted (a rotate or flip rewrote
        // their keys), and the floating blocks go back to those keys, ignoring the offset.
        selectedVoxels.clear();
        selectedVoxels.addAll(liftedSelection);
        floatingVoxels.clear();
        floatingVoxels.putAll(liftedFloating);
        for (Map.Entry<Long, BlockState> entry : floatingVoxels.entrySet()) {
            int ox = unpackX(entry.getKey()), oy = unpackY(entry.getKey()), oz = unpackZ(entry.getKey());
            if (volume.isInside(ox, oy, oz)) volume.setBlock(ox, oy, oz, entry.getValue());
        }
        // The lift's deltas are dropped without a history entry, because the source cells are back
        // as they were before the lift.
        offsetX = 0; offsetY = 0; offsetZ = 0; isLifted = false; liftAction = null;
        return true;
    }
    /**
     * Removes the selected blocks and pushes one undo entry even when it records no deltas, then
     * empties the selection.
     */
    public boolean deleteSelected(VoxelVolume volume, HistoryManager history) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("CAD Delete Selected");
        // While lifted, the blocks are already out of the volume, so this branch only records
        // deltas, at the cells and with the blocks they were lifted from (a key without a block
        // was empty).
        if (isLifted) {
            // The deltas run from the lift-time states, so this single entry takes the place of
            // the discarded liftAction. The floating blocks are dropped wherever they had been
            // moved.
            for (long key : liftedSelection) {
                int x = unpackX(key), y = unpackY(key), z = unpackZ(key);
                action.addDelta(x, y, z, liftedFloating.getOrDefault(key, Blocks.f_50016_.m_49966_()), Blocks.f_50016_.m_49966_());
            }
        } else {
            for (long key : selectedVoxels) {
                // Only cells inside the volume whose state is not m_60795_ are emptied and
                // recorded.
                int x = unpackX(key) + offsetX, y = unpackY(key) + offsetY, z = unpackZ(key) + offsetZ;
                if (volume.isInside(x, y, z)) {
                    BlockState old = volume.getBlock(x, y, z);
                    if (!old.m_60795_()) {
                        volume.setBlock(x, y, z, Blocks.f_50016_.m_49966_());
                        action.addDelta(x, y, z, old, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
        if (history != null) history.pushAction(action);
        selectedVoxels.clear();
        floatingVoxels.clear();
        offsetX = 0; offsetY = 0; offsetZ = 0;
        isLifted = false; liftAction = null;
        return true;
    }
}
