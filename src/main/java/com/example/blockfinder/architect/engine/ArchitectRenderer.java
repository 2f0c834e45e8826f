/*
 * Draws an editable voxel volume into a GUI screen as a rotatable 3D viewport. renderViewport
 * builds one pose transform from pan, a scale that fits the largest volume side into 100 GUI
 * units, a Y flip, pitch and yaw, and a shift that pivots on the floor centre. It then draws in a
 * fixed order: floor grid and cage, visible voxels as item models, optional gold outlines, the
 * floating selection and its box, the marquee box, and tool previews with their outlines. Every
 * line helper follows one pattern: set shader, depth and blend state, open a DEBUG_LINES batch on
 * the Tesselator, emit vertex pairs through drawGridLine, then end the batch. Item renders queue
 * into the client's buffer source, which is flushed before each line pass so the lines are
 * depth-tested against voxels already drawn.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ArchitectRenderer {

    // Light directions used for shading the voxels in the viewport
    private static final Vector3f STUDIO_KEY_LIGHT = new Vector3f(-0.2f, -0.4f, 0.85f).normalize();
    private static final Vector3f STUDIO_FILL_LIGHT = new Vector3f(0.3f, -0.2f, 0.9f).normalize();

    /**
     * Keyed only by Block, so one baked model stands for every state of that block; renderViewport
     * fills it only for the selection highlight block and for non-pencil preview blocks, and
     * entries stay until clearModelCache runs.
     */
    private static final Map<Block, BakedModel> MODEL_CACHE = new HashMap<>();

    /**
     * Empties the shared cache; the next viewport frame resolves those models again through the
     * item renderer.
     */
    public static void clearModelCache() {
        MODEL_CACHE.clear();
    }

    /**
     * Emits one segment as two vertices, each a position transformed by mat plus an RGBA colour;
     * DEBUG_LINES pairs consecutive vertices, so every call must add exactly two.
     */
    private static void drawGridLine(BufferBuilder buffer, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        buffer.m_252986_(mat, x1, y1, z1).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(mat, x2, y2, z2).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Renders the floor grid and the bounding cage of the volume as a single line batch.
     */
    public static void renderBlenderGrid(PoseStack pose, int sizeX, int sizeY, int sizeZ, int gridElevationY) {
        // LEQUAL lets a line lying exactly on an already drawn surface still pass the depth test;
        // this grid pass is the only line method here that also sets the depth mask.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515); // GL_LEQUAL
        RenderSystem.depthMask(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Each line method opens and ends its own batch on the Tesselator returned by m_85913_, so
        // all segments emitted in between go out in one draw.
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        // Vertices are transformed by the pose's current matrix, so the grid inherits whatever
        // pan, scale, rotation and centring the caller has already applied.
        Matrix4f mat = pose.m_85850_().m_252922_();

        // The grid sits 0.002 below the requested layer height, just under any block faces lying
        // at that height; the cage below stays at Y=0 whatever the elevation.
        float y0 = gridElevationY - 0.002f;

        // Grid line colors (R, G, B, A)
        float rGrid = 0.32f;
        float gGrid = 0.38f;
        float bGrid = 0.46f;
        float aGrid = 0.45f;

        // Red X axis
        float rAxisX = 0.90f;
        float gAxisX = 0.25f;
        float bAxisX = 0.25f;
        float aAxis = 0.90f;

        // Sky-blue Z axis
        float rAxisZ = 0.20f;
        float gAxisZ = 0.75f;
        float bAxisZ = 0.95f;

        // Lines along X at each Z
        for (int z = 0; z <= sizeZ; z++) {
            // The first line of each family marks an axis: the line at z=0 runs along X and is
            // drawn red, the line at x=0 runs along Z and is drawn sky blue. With sizeZ=4 the loop
            // draws five X-direction lines, z=0 through 4, one per cell boundary.
            boolean isAxis = (z == 0);
            float r = isAxis ? rAxisX : rGrid;
            float g = isAxis ? gAxisX : gGrid;
            float b = isAxis ? bAxisX : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawGridLine(buffer, mat, 0, y0, z, sizeX, y0, z, r, g, b, a);
        }

        // Lines along Z at each X
        for (int x = 0; x <= sizeX; x++) {
            boolean isAxis = (x == 0);
            float r = isAxis ? rAxisZ : rGrid;
            float g = isAxis ? gAxisZ : gGrid;
            float b = isAxis ? bAxisZ : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawGridLine(buffer, mat, x, y0, 0, x, y0, sizeZ, r, g, b, a);
        }

        // Bounding cage colors
        float rCage = 0.22f;
        float gCage = 0.26f;
        float bCage = 0.35f;
        float aCage = 0.25f;

        // Floor lines (Y=0)
        drawGridLine(buffer, mat, 0, 0, 0, sizeX, 0, 0, rCage, gCage, bCage, aCage);
        // The cage is the twelve edges of the box from the origin to (sizeX, sizeY, sizeZ): four
        // floor edges, four ceiling edges and four uprights.
        drawGridLine(buffer, mat, sizeX, 0, 0, sizeX, 0, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, 0, sizeZ, 0, 0, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, 0, 0, sizeZ, 0, 0, 0, rCage, gCage, bCage, aCage);

        // Ceiling lines (Y=sizeY)
        drawGridLine(buffer, mat, 0, sizeY, 0, sizeX, sizeY, 0, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, sizeY, 0, sizeX, sizeY, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, sizeY, sizeZ, 0, sizeY, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, 0, sizeY, sizeZ, 0, sizeY, 0, rCage, gCage, bCage, aCage);

        // Vertical corner lines
        drawGridLine(buffer, mat, 0, 0, 0, 0, sizeY, 0, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, 0, 0, sizeX, sizeY, 0, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, 0, sizeZ, sizeX, sizeY, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, 0, 0, sizeZ, 0, sizeY, sizeZ, rCage, gCage, bCage, aCage);

        // Ends the batch opened above and draws every grid and cage segment at once.
        tesselator.m_85914_();
    }

    /**
     * Draws the twelve edges of the box with corners (x1,y1,z1) and (x2,y2,z2). Callers holding
     * inclusive voxel bounds add 1 to the upper corner: bounds 2..4 on X give a box from 2 to 5
     * that encloses voxels 2, 3 and 4.
     */
    public static void renderBoxWireframe(PoseStack pose, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515); // GL_LEQUAL
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        Matrix4f mat = pose.m_85850_().m_252922_();

        // Draw box lines
        drawGridLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);

        drawGridLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);

        drawGridLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);

        tesselator.m_85914_();
    }

    /**
     * Outlines every voxel in the list within a single batch, 24 vertices per voxel, so 100 voxels
     * become 2400 vertices and one draw.
     */
    public static void renderBatchBlockWireframes(PoseStack pose, List<VoxelVolume.VoxelEntry> voxels, float r, float g, float b, float a) {
        // A null or empty list returns before any render state is touched.
        if (voxels == null || voxels.isEmpty()) return;

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515); // GL_LEQUAL
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        Matrix4f mat = pose.m_85850_().m_252922_();

        for (VoxelVolume.VoxelEntry entry : voxels) {
            float eps = 0.0005f; // Slight padding so outlines don't z-fight with block faces
            // Each outline is the unit cube at the voxel's integer corner, grown by eps on every
            // side; voxel (3,0,5) spans 2.9995 to 4.0005 on X.
            float x1 = entry.x - eps;
            float y1 = entry.y - eps;
            float z1 = entry.z - eps;
            float x2 = entry.x + 1.0f + eps;
            float y2 = entry.y + 1.0f + eps;
            float z2 = entry.z + 1.0f + eps;

            // Bottom face
            drawGridLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
            drawGridLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);

            // Top face
            drawGridLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
            drawGridLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
            drawGridLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);

            // Vertical corner lines
            drawGridLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
            drawGridLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);
        }

        // Ends and draws the combined outline batch.
        tesselator.m_85914_();
    }

    /**
     * The pose is pushed at entry and popped at the end, and every voxel translation sits inside
     * its own push/pop pair, so per-voxel offsets never carry over to the next voxel or back to
     * the caller.
     */
    public static void renderViewport(GuiGraphics guiGraphics, VoxelVolume volume, ToolManager toolManager, CadSelectionManager selectionManager, VoxelHitResult hitResult,
            int centerX, int centerY, float yaw, float pitch, float zoom, float panX, float panY, boolean showGrid, int gridElevationY, BlockState activeBrushState, boolean blockWireframe) {
        // Returns before the pose push, so a null volume leaves the pose stack untouched.
        if (volume == null) return;

        int sizeX = volume.getSizeX();
        int sizeY = volume.getSizeY();
        int sizeZ = volume.getSizeZ();
        // With sizes 16, 8 and 32, maxDim is 32; the scale is then 100/32 = 3.125 GUI units per
        // voxel, times zoom, so zoom 2 gives 6.25.
        int maxDim = Math.max(sizeX, Math.max(sizeY, sizeZ));

        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();

        // The pan offset moves the viewport's pivot point on screen; it is applied before scaling,
        // so it stays in GUI units whatever the zoom.
        pose.m_252880_(centerX + panX, centerY + panY, 300.0f);

        // Fit the largest dimension into 100 GUI units, then apply zoom
        float baseScale = (100.0f / maxDim) * zoom;
        pose.m_85841_(baseScale, -baseScale, baseScale); // Flip Y because GUI coord is top-down

        // Apply dragging rotation
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch)); // Pitch rotation (X axis)
        // Pose calls multiply onto the right, so each vertex is turned by this yaw first, then by
        // the pitch above, then scaled, then moved on screen.
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));   // Yaw rotation (Y axis)

        // Enable depth testing and clear the depth buffer
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        // The depth buffer is cleared before any voxel is drawn, so earlier GUI drawing cannot
        // hide parts of the volume.
        RenderSystem.clear(256, Minecraft.f_91002_); 
        
        // Register custom lighting for the volume shading
        RenderSystem.setShaderLights(STUDIO_KEY_LIGHT, STUDIO_FILL_LIGHT);

        // Center the structure so it rotates around (sizeX/2, 0, sizeZ/2)
        float cx = sizeX / 2.0f;
        float cy = 0.0f;
        float cz = sizeZ / 2.0f;
        // Only X and Z are centred: with sizeX=16 and sizeZ=10 the shift is (-8, 0, -5), so
        // rotation pivots around the middle of the floor and the floor stays at pivot height.
        pose.m_252880_(-cx, -cy, -cz);

        // 1. Render grid lines
        if (showGrid) {
            renderBlenderGrid(pose, sizeX, sizeY, sizeZ, gridElevationY);
        }

        // 2. Render the main voxels
        List<VoxelVolume.VoxelEntry> visibleList = volume.getVisibleVoxels();
        for (VoxelVolume.VoxelEntry entry : visibleList) {
            // Voxels are drawn from their block state but through an ItemStack of the block, so
            // the per-voxel model is chosen explicitly below.
            Block block = entry.state.m_60734_();
            // Skip air completely
            if (block == Blocks.f_50016_) {
                continue;
            }

            pose.m_85836_();
            pose.m_252880_(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);

            ItemStack stack = new ItemStack(block);
            // The block-state model is used when it exists; a null result or the model manager's
            // m_119409_ model falls back to the item model resolved for the stack.
            BakedModel model = mc.m_91289_().m_110910_(entry.state);
            if (model == null || model == mc.m_91304_().m_119409_()) {
                model = itemRenderer.m_174264_(stack, null, null, 0);
            }

            // The item renderer is given the chosen model directly; a failure for one voxel is
            // swallowed, so the remaining voxels still draw.
            try {
                itemRenderer.m_115143_(
                    stack,
                    ItemDisplayContext.NONE,
                    false,
                    pose,
                    bufferSource,
                    15728880,
                    OverlayTexture.f_118083_,
                    model
                );
            } catch (Throwable ignored) {}

            pose.m_85849_();
        }

        try {
            // Draws everything the item renders queued in bufferSource, so the voxels are in the
            // depth buffer before the wireframe lines are tested against them.
            bufferSource.m_109911_();
        } catch (Throwable ignored) {}

        // Gold wireframes around all visible blocks
        if (blockWireframe) {
            // The outlines cover the same visible list as the models, including air entries that
            // were skipped above.
            renderBatchBlockWireframes(pose, visibleList, 0.95f, 0.72f, 0.22f, 0.75f);
        }

        // 3. Render floating active selection voxels and active selection bounding box
        if (selectionManager != null && selectionManager.hasSelection()) {
            ItemStack selStack = new ItemStack(Blocks.f_50204_);
            // The highlight model is drawn over each floating voxel, so it is cached once rather
            // than looked up per voxel.
            BakedModel selModel = MODEL_CACHE.computeIfAbsent(Blocks.f_50204_, b -> itemRenderer.m_174264_(selStack, null, null, 0));

            int offX = selectionManager.getOffsetX();
            int offY = selectionManager.getOffsetY();
            int offZ = selectionManager.getOffsetZ();

            // Render floating selection voxels at their current offset
            Map<Long, BlockState> floating = selectionManager.getFloatingVoxels();
            for (Map.Entry<Long, BlockState> entry : floating.entrySet()) {
                // Floating voxels are stored under packed long keys; they are unpacked and shifted
                // by the live drag offset, so a key at (3,1,2) with offset (5,0,-1) draws at
                // (8,1,1).
                int sx = CadSelectionManager.unpackX(entry.getKey()) + offX;
                int sy = CadSelectionManager.unpackY(entry.getKey()) + offY;
                int sz = CadSelectionManager.unpackZ(entry.getKey()) + offZ;

                // Draw block
                Block blk = entry.getValue().m_60734_();
                // An air state draws no block, but the highlight below is still drawn, so empty
                // cells inside the selection stay visible.
                if (blk != Blocks.f_50016_) {
                    pose.m_85836_();
                    pose.m_252880_(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                    ItemStack bStack = new ItemStack(blk);
                    BakedModel bModel = mc.m_91289_().m_110910_(entry.getValue());
                    if (bModel == null || bModel == mc.m_91304_().m_119409_()) {
                        bModel = itemRenderer.m_174264_(bStack, null, null, 0);
                    }
                    try {
                        itemRenderer.m_115143_(bStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.f_118083_, bModel);
                    } catch (Throwable ignored) {}
                    pose.m_85849_();
                }

                // Draw selection highlight block
                pose.m_85836_();
                pose.m_252880_(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                try {
                    itemRenderer.m_115143_(selStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.f_118083_, selModel);
                } catch (Throwable ignored) {}
                pose.m_85849_();
            }
            
            // Draw active bounding box outlines of floating selection
            int[] sb = selectionManager.getBoundingBox();
            if (sb != null) {
                // The selection box uses the inclusive-bounds +1 rule: array slots 0 to 2 are the
                // low corner and slots 3 to 5 the high voxel indices.
                renderBoxWireframe(pose, sb[0], sb[1], sb[2], sb[3] + 1.0f, sb[4] + 1.0f, sb[5] + 1.0f, 1.0f, 0.85f, 0.2f, 0.95f);
            }
        }

        // 3.5 Render interactive 3D marquee active selection box
        if (selectionManager != null && selectionManager.isMarquee3DDragging()) {
            int[] mb = selectionManager.getMarquee3DBounds();
            if (mb != null) {
                // The marquee box uses the same colour and +1 rule as the selection box and is
                // checked separately, so it shows while dragging even with no selection.
                renderBoxWireframe(pose, mb[0], mb[1], mb[2], mb[3] + 1.0f, mb[4] + 1.0f, mb[5] + 1.0f, 1.0f, 0.85f, 0.2f, 0.95f);
            }
        }

        // 4. Render voxel previews and wireframes (Pencil, Brush, Eraser, etc.)
        if (hitResult != null && hitResult.isHit() && toolManager.getActiveTool() != VoxelTool.SELECT) {
            // toolManager is only dereferenced once there is a hit, and the SELECT tool never gets
            // previews.
            List<int[]> previewVoxels = toolManager.getPreviewVoxels(hitResult, volume);
            if (!previewVoxels.isEmpty()) {
                Block previewBlock;
                // For PENCIL the block picked here is only used when no brush state is set; with a
                // brush state the branch below draws that exact state instead.
                if (toolManager.getActiveTool() == VoxelTool.ERASER) {
                    previewBlock = Blocks.f_50214_; // Eraser preview block
                } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
                    previewBlock = activeBrushState != null ? activeBrushState.m_60734_() : Blocks.f_50147_;
                } else if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                    previewBlock = Blocks.f_50204_; // Brush preview block
                } else {
                    previewBlock = Blocks.f_50209_; // Preview block for the remaining tools
                }
                
                // The pencil's model comes from the brush state itself and is not cached, because
                // the brush can change between frames while MODEL_CACHE is keyed only by Block.
                if (toolManager.getActiveTool() == VoxelTool.PENCIL && activeBrushState != null) {
                    Block pBlock = activeBrushState.m_60734_();
                    ItemStack pStack = new ItemStack(pBlock);
                    BakedModel pModel = mc.m_91289_().m_110910_(activeBrushState);
                    if (pModel == null || pModel == mc.m_91304_().m_119409_()) {
                        pModel = itemRenderer.m_174264_(pStack, null, null, 0);
                    }
                    
                    for (int[] pos : previewVoxels) {
                        // Preview positions outside the volume are skipped, both for models here
                        // and for the outlines below.
                        if (volume.isInside(pos[0], pos[1], pos[2])) {
                            pose.m_85836_();
                            pose.m_252880_(pos[0] + 0.5f, pos[1] + 0.5f, pos[2] + 0.5f);
                            try {
                                itemRenderer.m_115143_(pStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.f_118083_, pModel);
                            } catch (Throwable ignored) {}
                            pose.m_85849_();
                        }
                    }
                } else {
                    ItemStack previewStack = new ItemStack(previewBlock);
                    // All other tools draw one fixed block per tool, so their model is taken from
                    // or added to the shared cache.
                    BakedModel previewModel = MODEL_CACHE.computeIfAbsent(previewBlock, b -> itemRenderer.m_174264_(previewStack, null, null, 0));

                    for (int[] pos : previewVoxels) {
                        if (volume.isInside(pos[0], pos[1], pos[2])) {
                            pose.m_85836_();
                            pose.m_252880_(pos[0] + 0.5f, pos[1] + 0.5f, pos[2] + 0.5f);
                            try {
                                itemRenderer.m_115143_(previewStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.f_118083_, previewModel);
                            } catch (Throwable ignored) {}
                            pose.m_85849_();
                        }
                    }
                }
                
                try {
                    // Flushes the preview models so the preview outlines are depth-tested against
                    // them.
                    bufferSource.m_109911_();
                } catch (Throwable ignored) {}

                // Also draw wireframes around preview positions
                boolean isEraser = toolManager.getActiveTool() == VoxelTool.ERASER;
                // Eraser outlines are red (1, 0.2, 0.2); all other tools get cyan (0, 0.95, 1);
                // alpha is 0.95 for both.
                float wr = isEraser ? 1.0f : 0.0f;
                float wg = isEraser ? 0.2f : 0.95f;
                float wb = isEraser ? 0.2f : 1.0f;
                // The padding here is twice the 0.0005 used for the gold outlines, so a preview
                // box sits just outside a gold outline on the same voxel.
                float eps = 0.001f;
                for (int[] pos : previewVoxels) {
                    if (volume.isInside(pos[0], pos[1], pos[2])) {
                        // Each preview cell opens and draws its own line batch, so 20 preview
                        // cells mean 20 separate draws.
                        renderBoxWireframe(pose, pos[0] - eps, pos[1] - eps, pos[2] - eps, pos[0] + 1.0f + eps, pos[1] + 1.0f + eps, pos[2] + 1.0f + eps, wr, wg, wb, 0.95f);
                    }
                }
            }
        }

        try {
            // The last flush draws whatever item renders are still queued, such as the selection
            // blocks when no previews were drawn.
            bufferSource.m_109911_();
        } catch (Throwable ignored) {}

        Lighting.m_84930_();
        RenderSystem.disableDepthTest();

        // Pops the pose pushed at entry, leaving the caller's GUI transform as it was.
        pose.m_85849_();
    }
}
