package com.example.blockfinder.architect.tools;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the active tool and its modes, and applies a click of that tool to the canvas. The states
 * handed in are already oriented by the palette dock, so they are placed as they come.
 */
public class ToolManager {

    /**
     * Which filled voxels the brush repaints inside its sphere.
     */
    public enum BrushScope {
        SURFACE,
        VOLUME;

        public String getLabel() {
            return I18n.m_118938_("architect.brush.scope." + name().toLowerCase());
        }

        public String getDesc() {
            return I18n.m_118938_("architect.brush.scope." + name().toLowerCase() + ".desc");
        }
    }

    /**
     * How the painting tools (brush, box, line, spray) choose a state for each cell. The pencil
     * always places the active state, which is what its preview shows.
     */
    public enum BrushColorMode {
        SINGLE,
        RANDOM,
        GRADIENT,
        NATURAL;

        public String getLabel() {
            return I18n.m_118938_("architect.color.mode." + name().toLowerCase());
        }

        public String getDesc() {
            return I18n.m_118938_("architect.color.mode." + name().toLowerCase() + ".desc");
        }
    }

    /**
     * The brush covers the cells within this distance of the hit voxel (a sphere of 33 cells).
     */
    private static final int BRUSH_RADIUS = 2;
    /**
     * The spray covers a disc of this radius in the plane of the hit face.
     */
    private static final int SPRAY_RADIUS = 2;
    /**
     * Edge of the cubes that share one palette entry in NATURAL mode.
     */
    private static final int NATURAL_PATCH_SIZE = 3;

    private VoxelTool activeTool = VoxelTool.PENCIL;
    private BrushScope brushScope = BrushScope.SURFACE;
    private BrushColorMode brushColorMode = BrushColorMode.SINGLE;

    // First corner of the two-click tools (BOX_FILL, LINE) and the vertical offset of the second
    private boolean hasFirstPoint = false;
    private int firstX, firstY, firstZ;
    private int boxHeightOffset = 0;

    private final Random random = new Random();
    /**
     * The spray pattern is drawn from this seed, so the preview shows exactly the cells the next
     * click fills. Each spray click draws a new seed.
     */
    private long spraySeed = random.nextLong();

    public VoxelTool getActiveTool() {
        return activeTool;
    }

    /**
     * A null tool keeps the current one. Any pending first point is dropped, even when the tool
     * stays the same.
     */
    public void setActiveTool(VoxelTool tool) {
        if (tool != null) {
            this.activeTool = tool;
        }
        cancelMultiPoint();
    }

    public BrushScope getBrushScope() {
        return brushScope;
    }

    public void cycleBrushScope() {
        BrushScope[] scopes = BrushScope.values();
        brushScope = scopes[(brushScope.ordinal() + 1) % scopes.length];
    }

    public BrushColorMode getBrushColorMode() {
        return brushColorMode;
    }

    public void setBrushColorMode(BrushColorMode mode) {
        if (mode != null) {
            this.brushColorMode = mode;
        }
    }

    public void cycleBrushColorMode() {
        BrushColorMode[] modes = BrushColorMode.values();
        brushColorMode = modes[(brushColorMode.ordinal() + 1) % modes.length];
    }

    public boolean hasFirstPoint() {
        return hasFirstPoint;
    }

    /**
     * Layers added to the Y of the second corner. It starts at 0 with each first point and is not
     * bounded; cells beyond the canvas are simply skipped.
     */
    public int getBoxHeightOffset() {
        return boxHeightOffset;
    }

    public void adjustHeight(int delta) {
        boxHeightOffset += delta;
    }

    public void cancelMultiPoint() {
        hasFirstPoint = false;
        boxHeightOffset = 0;
    }

    /**
     * Applies the active tool at the hit. A miss does nothing. Every changed cell goes into one
     * action, which is pushed only when at least one cell changed (a first corner alone changes
     * nothing).
     */
    public void handlePrimaryClick(VoxelHitResult hit, BlockState activeState, List<BlockState> activePalette, VoxelVolume volume, HistoryManager history) {
        if (hit == null || !hit.isHit() || volume == null) return;

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Tool " + activeTool.name());
        int changed = 0;

        switch (activeTool) {
            case PENCIL -> {
                if (place(volume, action, hit.placeX, hit.placeY, hit.placeZ, activeState)) changed++;
            }
            case BRUSH -> {
                for (int[] c : brushCells(hit, volume)) {
                    BlockState state = pickState(c[0], c[1], c[2], activeState, activePalette, volume);
                    if (place(volume, action, c[0], c[1], c[2], state)) changed++;
                }
            }
            case BOX_FILL, LINE -> {
                if (!hasFirstPoint) {
                    // The first click only stores the corner; the second one fills.
                    firstX = hit.placeX;
                    firstY = hit.placeY;
                    firstZ = hit.placeZ;
                    hasFirstPoint = true;
                    boxHeightOffset = 0;
                    return;
                }
                for (int[] c : twoPointCells(hit, volume)) {
                    BlockState state = pickState(c[0], c[1], c[2], activeState, activePalette, volume);
                    if (place(volume, action, c[0], c[1], c[2], state)) changed++;
                }
                cancelMultiPoint();
            }
            case EXTRUDE -> {
                Direction face = hit.hitFace;
                // All sources are read before any write, so the copied layer never feeds itself.
                List<int[]> sources = extrudeSources(hit, volume);
                List<BlockState> states = new ArrayList<>();
                for (int[] c : sources) {
                    states.add(volume.getBlock(c[0], c[1], c[2]));
                }
                for (int i = 0; i < sources.size(); i++) {
                    int[] c = sources.get(i);
                    if (place(volume, action, c[0] + face.m_122429_(), c[1] + face.m_122430_(), c[2] + face.m_122431_(), states.get(i))) changed++;
                }
            }
            case SPRAY -> {
                for (int[] c : sprayCells(hit, volume)) {
                    BlockState state = pickState(c[0], c[1], c[2], activeState, activePalette, volume);
                    if (place(volume, action, c[0], c[1], c[2], state)) changed++;
                }
                spraySeed = random.nextLong();
            }
            case ERASER -> {
                // Only a voxel hit names a filled cell; a floor hit's hit cell lies below the floor.
                if (hit.type == VoxelHitResult.HitType.VOXEL
                        && place(volume, action, hit.hitX, hit.hitY, hit.hitZ, Blocks.f_50016_.m_49966_())) changed++;
            }
            default -> {
                // SELECT is handled by the selection manager
            }
        }

        if (changed > 0 && history != null) {
            history.pushAction(action);
        }
    }

    /**
     * A pending first point is cancelled and nothing else happens. Otherwise a voxel hit is
     * removed with its own history entry; floor hits and misses do nothing.
     */
    public void handleSecondaryClick(VoxelHitResult hit, VoxelVolume volume, HistoryManager history) {
        if (hasFirstPoint) {
            cancelMultiPoint();
            return;
        }
        if (hit == null || hit.type != VoxelHitResult.HitType.VOXEL || volume == null) return;

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Remove Voxel");
        if (place(volume, action, hit.hitX, hit.hitY, hit.hitZ, Blocks.f_50016_.m_49966_()) && history != null) {
            history.pushAction(action);
        }
    }

    /**
     * The cells the next primary click would change, as {x, y, z}, all inside the volume. For the
     * two-click tools without a first point this is the cell that would become the first corner.
     * The spray list is exact, since it comes from the same seed as the click.
     */
    public List<int[]> getPreviewVoxels(VoxelHitResult hit, VoxelVolume volume) {
        List<int[]> cells = new ArrayList<>();
        if (hit == null || !hit.isHit() || volume == null) return cells;

        switch (activeTool) {
            case PENCIL -> addIfInside(cells, volume, hit.placeX, hit.placeY, hit.placeZ);
            case BRUSH -> cells.addAll(brushCells(hit, volume));
            case BOX_FILL, LINE -> {
                if (hasFirstPoint) {
                    cells.addAll(twoPointCells(hit, volume));
                } else {
                    addIfInside(cells, volume, hit.placeX, hit.placeY, hit.placeZ);
                }
            }
            case EXTRUDE -> {
                Direction face = hit.hitFace;
                for (int[] c : extrudeSources(hit, volume)) {
                    cells.add(new int[]{c[0] + face.m_122429_(), c[1] + face.m_122430_(), c[2] + face.m_122431_()});
                }
            }
            case SPRAY -> cells.addAll(sprayCells(hit, volume));
            case ERASER -> {
                if (hit.type == VoxelHitResult.HitType.VOXEL) {
                    addIfInside(cells, volume, hit.hitX, hit.hitY, hit.hitZ);
                }
            }
            default -> {
            }
        }
        return cells;
    }

    // ─── Cell sets ────────────────────────────────────────────────────

    /**
     * Filled voxels within BRUSH_RADIUS of a hit voxel. SURFACE keeps only those with at least one
     * open face (the canvas edge counts as open). Floor hits give nothing.
     */
    private List<int[]> brushCells(VoxelHitResult hit, VoxelVolume volume) {
        List<int[]> cells = new ArrayList<>();
        if (hit.type != VoxelHitResult.HitType.VOXEL) return cells;
        int r = BRUSH_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    int x = hit.hitX + dx, y = hit.hitY + dy, z = hit.hitZ + dz;
                    if (!volume.isSolid(x, y, z)) continue;
                    if (brushScope == BrushScope.SURFACE && !isExposed(volume, x, y, z)) continue;
                    cells.add(new int[]{x, y, z});
                }
            }
        }
        return cells;
    }

    /**
     * The box or line from the first corner to the hit's place cell raised by the height offset.
     * Box bounds are clamped to the canvas; line cells outside it are dropped.
     */
    private List<int[]> twoPointCells(VoxelHitResult hit, VoxelVolume volume) {
        List<int[]> cells = new ArrayList<>();
        int x2 = hit.placeX;
        int y2 = hit.placeY + boxHeightOffset;
        int z2 = hit.placeZ;

        if (activeTool == VoxelTool.LINE) {
            // One cell per step along the longest axis, the other two rounded.
            int dx = x2 - firstX, dy = y2 - firstY, dz = z2 - firstZ;
            int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
            if (steps == 0) {
                addIfInside(cells, volume, firstX, firstY, firstZ);
                return cells;
            }
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                int x = (int) Math.round(firstX + dx * t);
                int y = (int) Math.round(firstY + dy * t);
                int z = (int) Math.round(firstZ + dz * t);
                addIfInside(cells, volume, x, y, z);
            }
            return cells;
        }

        int minX = Math.max(0, Math.min(firstX, x2));
        int minY = Math.max(0, Math.min(firstY, y2));
        int minZ = Math.max(0, Math.min(firstZ, z2));
        int maxX = Math.min(volume.getSizeX() - 1, Math.max(firstX, x2));
        int maxY = Math.min(volume.getSizeY() - 1, Math.max(firstY, y2));
        int maxZ = Math.min(volume.getSizeZ() - 1, Math.max(firstZ, z2));
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    cells.add(new int[]{x, y, z});
                }
            }
        }
        return cells;
    }

    /**
     * The layer that EXTRUDE copies: starting at the hit voxel, every filled voxel in the plane of
     * the hit face whose neighbour across that face is an empty cell inside the canvas, joined to
     * the hit voxel through such voxels by shared faces. Floor hits give nothing.
     */
    private List<int[]> extrudeSources(VoxelHitResult hit, VoxelVolume volume) {
        List<int[]> layer = new ArrayList<>();
        if (hit.type != VoxelHitResult.HitType.VOXEL) return layer;
        Direction face = hit.hitFace;
        int fx = face.m_122429_(), fy = face.m_122430_(), fz = face.m_122431_();
        if (!canExtrude(volume, hit.hitX, hit.hitY, hit.hitZ, fx, fy, fz)) return layer;

        // The four in-plane directions are those with no step along the face's axis.
        List<Direction> inPlane = new ArrayList<>();
        for (Direction d : Direction.values()) {
            if (d.m_122429_() * fx + d.m_122430_() * fy + d.m_122431_() * fz == 0) inPlane.add(d);
        }

        int sx = volume.getSizeX(), sy = volume.getSizeY();
        boolean[] visited = new boolean[sx * sy * volume.getSizeZ()];
        Deque<int[]> queue = new ArrayDeque<>();
        visited[hit.hitX + sx * (hit.hitY + sy * hit.hitZ)] = true;
        queue.add(new int[]{hit.hitX, hit.hitY, hit.hitZ});
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            layer.add(c);
            for (Direction d : inPlane) {
                int nx = c[0] + d.m_122429_(), ny = c[1] + d.m_122430_(), nz = c[2] + d.m_122431_();
                if (!volume.isInside(nx, ny, nz)) continue;
                int idx = nx + sx * (ny + sy * nz);
                if (visited[idx]) continue;
                visited[idx] = true;
                if (canExtrude(volume, nx, ny, nz, fx, fy, fz)) queue.add(new int[]{nx, ny, nz});
            }
        }
        return layer;
    }

    private boolean canExtrude(VoxelVolume volume, int x, int y, int z, int fx, int fy, int fz) {
        return volume.isSolid(x, y, z)
                && volume.isInside(x + fx, y + fy, z + fz)
                && !volume.isSolid(x + fx, y + fy, z + fz);
    }

    /**
     * Empty cells of a disc around the place cell, lying in the plane of the hit face (the floor
     * plane for floor hits). The place cell itself is always taken, each other cell with a chance
     * of one in three.
     */
    private List<int[]> sprayCells(VoxelHitResult hit, VoxelVolume volume) {
        List<int[]> cells = new ArrayList<>();
        Random rng = new Random(spraySeed);
        Direction face = hit.hitFace;
        int r = SPRAY_RADIUS;
        for (int a = -r; a <= r; a++) {
            for (int b = -r; b <= r; b++) {
                if (a * a + b * b > r * r) continue;
                // Drawn for every disc cell, so the pattern does not depend on what is filled.
                boolean picked = (a == 0 && b == 0) || rng.nextInt(3) == 0;
                int x = hit.placeX, y = hit.placeY, z = hit.placeZ;
                if (face.m_122429_() != 0) {
                    y += a; z += b;
                } else if (face.m_122430_() != 0) {
                    x += a; z += b;
                } else {
                    x += a; y += b;
                }
                if (picked && volume.isInside(x, y, z) && !volume.isSolid(x, y, z)) {
                    cells.add(new int[]{x, y, z});
                }
            }
        }
        return cells;
    }

    // ─── Helpers ──────────────────────────────────────────────────────

    /**
     * Writes one cell and records it when it changed. A null state writes nothing.
     */
    private boolean place(VoxelVolume volume, HistoryManager.VoxelAction action, int x, int y, int z, BlockState state) {
        if (state == null) return false;
        BlockState before = volume.getBlock(x, y, z);
        if (!volume.setBlock(x, y, z, state)) return false;
        action.addDelta(x, y, z, before, state);
        return true;
    }

    private void addIfInside(List<int[]> cells, VoxelVolume volume, int x, int y, int z) {
        if (volume.isInside(x, y, z)) cells.add(new int[]{x, y, z});
    }

    private boolean isExposed(VoxelVolume volume, int x, int y, int z) {
        for (Direction d : Direction.values()) {
            if (!volume.isSolid(x + d.m_122429_(), y + d.m_122430_(), z + d.m_122431_())) return true;
        }
        return false;
    }

    /**
     * The state a painting tool writes at one cell. SINGLE, and every mode with an empty palette,
     * gives the active state. RANDOM draws by the exporter's block weights, GRADIENT runs through
     * the palette from the bottom of the canvas to its top, and NATURAL gives each 3x3x3 patch one
     * entry, with about one cell in four taking the next entry to soften the patch edges.
     */
    private BlockState pickState(int x, int y, int z, BlockState activeState, List<BlockState> palette, VoxelVolume volume) {
        if (brushColorMode == BrushColorMode.SINGLE || palette == null || palette.isEmpty()) return activeState;
        int n = palette.size();
        switch (brushColorMode) {
            case RANDOM -> {
                int total = 0;
                for (BlockState s : palette) total += WorldEditExporter.getWeight(s.m_60734_());
                int roll = random.nextInt(Math.max(1, total));
                for (BlockState s : palette) {
                    roll -= WorldEditExporter.getWeight(s.m_60734_());
                    if (roll < 0) return s;
                }
                return palette.get(n - 1);
            }
            case GRADIENT -> {
                int index = y * n / volume.getSizeY();
                return palette.get(Math.max(0, Math.min(n - 1, index)));
            }
            case NATURAL -> {
                int p = NATURAL_PATCH_SIZE;
                int index = Math.floorMod(hash(Math.floorDiv(x, p), Math.floorDiv(y, p), Math.floorDiv(z, p)), n);
                if (Math.floorMod(hash(x, y, z), 4) == 0) index = (index + 1) % n;
                return palette.get(index);
            }
            default -> {
                return activeState;
            }
        }
    }

    private static int hash(int x, int y, int z) {
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        return h;
    }
}
