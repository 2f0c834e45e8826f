/*
 * Draws the holograms after translucent world blocks in each frame. The event handler collects
 * projects from HologramManager and renders every uncompleted non-air voxel at its rotated offset
 * from the project anchor. It then adds outline boxes for the targeted ghost block, the project
 * bounds and the anchor, and finally a separate wireframe pass for wrong-block positions. The two
 * wrapper classes let translucent-mode projects reuse the normal block renderer while scaling
 * vertex alpha. Pose changes are nested so each per-project and per-voxel transform is undone
 * before the next, leaving the stack at its base for the X-ray pass, which builds camera-relative
 * coordinates itself.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Live 3D hologram renderer — handles render-level stage events
 * and draws all active holograms each frame.
 *
 * <p>Renders:
 * <ul>
 *   <li>Pending blocks as ghost blocks (alpha 0.45 in translucent mode)</li>
 *   <li>Wrong blocks as red wireframe cubes (X-ray through walls)</li>
 *   <li>The targeted ghost block outline</li>
 *   <li>Project bounding box and anchor marker</li>
 * </ul>
 */
public class HologramRenderer {

    /** Wraps a VertexConsumer to apply an alpha multiplier. */
    public static class AlphaVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alphaMultiplier;
        public AlphaVertexConsumer(VertexConsumer delegate, float alphaMultiplier) {
            this.delegate = delegate;
            this.alphaMultiplier = alphaMultiplier;
        }
        @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
        /**
         * Only the two four-int overloads change data: the fourth argument is multiplied and
         * truncated, so 255 with 0.45 becomes 114. Every other call is forwarded unchanged, and
         * chaining methods return this wrapper so later calls keep passing through it.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { delegate.m_6122_(r, g, b, (int)(a * alphaMultiplier)); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { delegate.m_5752_(); }
        @Override public void m_7404_(int r, int g, int b, int a) { delegate.m_7404_(r, g, b, (int)(a * alphaMultiplier)); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }

    /** MultiBufferSource wrapper that applies alpha to all vertex consumers. */
    public static class AlphaBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final float alphaMultiplier;
        public AlphaBufferSource(MultiBufferSource delegate, float alphaMultiplier) {
            this.delegate = delegate;
            this.alphaMultiplier = alphaMultiplier;
        }
        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // The requested renderType is not passed on: every consumer comes from the delegate's
            // buffer for RenderType.m_110466_(), wrapped with this source's multiplier.
            VertexConsumer buffer = delegate.m_6299_(RenderType.m_110466_());
            return new AlphaVertexConsumer(buffer, alphaMultiplier);
        }
    }

    /**
     * Adds one segment as two vertices transformed by mat. It relies on the buffer already being
     * begun in a line mode, which renderXrayWrongBlocks does before calling it.
     */
    private static void drawXrayLine(BufferBuilder buffer, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        buffer.m_252986_(mat, x1, y1, z1).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(mat, x2, y2, z2).m_85950_(r, g, b, a).m_5752_();
    }

    // ── Render Event Handler ──

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Returns early at any other stage, when the manager is inactive, or when either client
        // field is null, so nothing below runs without them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!HologramManager.isActive()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        Vec3 camPos = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        BlockRenderDispatcher blockRenderer = mc.m_91289_();

        // ── Gather projects to render ──
        List<HologramManager.HologramProject> projects = new ArrayList<>();
        // While a build is pending, only the focused project is drawn, whatever its visibility
        // flag; otherwise every visible project that has a volume is drawn.
        if (HologramManager.isBuildPending()) {
            HologramManager.HologramProject p = HologramManager.getFocusedProject();
            if (p != null) projects.add(p);
        } else {
            for (HologramManager.HologramProject p : HologramManager.getActiveProjects()) {
                if (p.isVisible() && p.getVolume() != null) projects.add(p);
            }
        }

        if (projects.isEmpty()) return;

        HologramManager.HologramProject focused = HologramManager.getFocusedProject();
        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();

        // ── Render each hologram project ──
        for (HologramManager.HologramProject proj : projects) {
            VoxelVolume volume = proj.getVolume();
            BlockPos anchor = proj.getAnchorPos();

            double distSq = anchor.m_203193_(camPos);
            // Distances are compared squared to avoid a square root; 25600 is 160 times 160. A
            // skipped project never reaches the push below, so the pose stack stays balanced.
            if (distSq > 25600.0) continue; // cull beyond 160 blocks

            pose.m_85836_();
            // Everything for this project is placed relative to the camera, so vertex values stay
            // small: an anchor at x 100 with the camera at 98.5 puts the origin at 1.5.
            pose.m_85837_(anchor.m_123341_() - camPos.f_82479_, anchor.m_123342_() - camPos.f_82480_, anchor.m_123343_() - camPos.f_82481_);

            // Rotation and unrotated footprint
            int rot = proj.getRotationDeg();
            int sizeX = volume.getSizeX();
            int sizeZ = volume.getSizeZ();

            // Render all voxels using rotated offset mapping
            List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
            boolean isTranslucent = proj.getDisplayMode() == HologramManager.DisplayMode.TRANSLUCENT;
            // A wrapper is created per project only in translucent mode; other modes draw through
            // the plain buffer source.
            MultiBufferSource renderBuffer = isTranslucent ? new AlphaBufferSource(bufferSource, 0.45f) : bufferSource;
            for (VoxelVolume.VoxelEntry v : voxels) {
                BlockState state = v.state;
                Block block = state.m_60734_();
                if (block == Blocks.f_50016_) continue; // skip AIR

                // Skip if already placed and completed
                if (proj.isVoxelCompleted(v.x, v.y, v.z)) continue;

                // Voxel coordinates are in the unrotated volume, so the unrotated footprint and
                // the rotation are passed along to get the block's offset from the anchor.
                BlockPos offset = HologramManager.getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
                pose.m_85836_();
                pose.m_252880_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());

                // Render block in correct state
                try {
                    // A block that throws while rendering is skipped silently. The pop below sits
                    // outside the try, so the per-voxel push is always undone.
                    blockRenderer.m_110912_(state, pose, renderBuffer, 0xF000F0, OverlayTexture.f_118083_);
                } catch (Throwable ignored) {}
                pose.m_85849_();
            }

            // Targeted ghost block outline
            if (target != null && target.project == proj) {
                // The target's world position is turned into an offset from the anchor, because
                // the pose is already translated to the anchor.
                BlockPos tOffset = target.worldPos.m_121996_(anchor);
                pose.m_85836_();
                // The outer box reaches 0.005 past each face and the inner one stops 0.02 short,
                // so the cyan and gold outlines do not overlap each other.
                pose.m_252880_(tOffset.m_123341_(), tOffset.m_123342_(), tOffset.m_123343_());

                // Cyan outline for target
                LevelRenderer.m_109608_(pose, bufferSource.m_6299_(RenderType.m_110504_()),
                        -0.005, -0.005, -0.005, 1.005, 1.005, 1.005,
                        0.0F, 1.0F, 0.9F, 1.0F);
                // Inner gold box
                LevelRenderer.m_109608_(pose, bufferSource.m_6299_(RenderType.m_110504_()),
                        0.02, 0.02, 0.02, 0.98, 0.98, 0.98,
                        1.0F, 0.85F, 0.0F, 0.85F);
                pose.m_85849_();
            }

            // Project boundary wireframe (if enabled or in transform mode)
            boolean isFocused = proj == focused;
            boolean isTransform = isFocused && HologramManager.isTransformMode();
            boolean isBuildPending = HologramManager.isBuildPending();

            if (proj.isShowBoundingBox() || isTransform) {
                // At 90 or 270 degrees the X and Z extents swap: a volume 5 wide and 3 deep
                // rotated 90 gives boundX 3 and boundZ 5. Any other value, including 0 and 180,
                // keeps them.
                int boundX = (rot == 90 || rot == 270) ? sizeZ : sizeX;
                int boundY = volume.getSizeY();
                int boundZ = (rot == 90 || rot == 270) ? sizeX : sizeZ;

                // Colour priority is build pending, then transform mode, then focus, then the
                // default. Alpha skips the build-pending case, so a pending but unfocused project
                // gets RGB 0, 0.95, 0.45 with alpha 0.4.
                float boxR = isBuildPending ? 0.0f : (isTransform ? 1.0f : (isFocused ? 0.0f : 0.2f));
                float boxG = isBuildPending ? 0.95f : (isTransform ? 0.65f : (isFocused ? 0.9f : 0.4f));
                float boxB = isBuildPending ? 0.45f : (isTransform ? 0.0f : (isFocused ? 1.0f : 0.6f));
                float boxA = isTransform ? 0.95f : (isFocused ? 0.75f : 0.4f);

                // Active project 3D boundaries (solid color wireframe cube)
                LevelRenderer.m_109608_(pose, bufferSource.m_6299_(RenderType.m_110504_()),
                        0, 0, 0, boundX, boundY, boundZ,
                        boxR, boxG, boxB, boxA);

                // Anchor marker on the origin block
                LevelRenderer.m_109608_(pose, bufferSource.m_6299_(RenderType.m_110504_()),
                        0, 0, 0, 1.0, 0.2, 1.0,
                        isFocused ? 1.0f : 0.5f, isFocused ? 0.8f : 0.5f, 0.0f, 0.95f);

                if (isTransform) {
                    // Floor outline and downward anchor marker
                    LevelRenderer.m_109608_(pose, bufferSource.m_6299_(RenderType.m_110504_()),
                            0, 0.01, 0, boundX, 0.02, boundZ,
                            1.0f, 0.85f, 0, 0.9f);
                    // This box runs from 16 blocks below the anchor up to it, one block square,
                    // showing the column beneath the origin while transforming.
                    LevelRenderer.m_109608_(pose, bufferSource.m_6299_(RenderType.m_110504_()),
                            0, -16.0, 0, 1, 0, 1,
                            1.0f, 0.5f, 0, 0.65f);
                }
            }

            // Pops the per-project transform, so after the loop the pose is back at the event's
            // base transform, which the X-ray pass relies on.
            pose.m_85849_();
        }

        // Flush buffered hologram geometry
        try { bufferSource.m_109911_(); } catch (Throwable ignored) {}

        // Render X-Ray wrong blocks (red) through walls if there are any
        Set<BlockPos> wrongPositions = HologramManager.getAllWrongVoxelPositions();
        // The X-ray pass is skipped entirely when there are no wrong positions, leaving render
        // state untouched.
        if (!wrongPositions.isEmpty()) {
            renderXrayWrongBlocks(pose, camPos, wrongPositions);
        }
    }

    // ── X-Ray Wrong Block Rendering ──

    private static void renderXrayWrongBlocks(PoseStack pose, Vec3 camPos, Set<BlockPos> wrongPositions) {
        // Depth testing is turned off so these boxes show through terrain. It is turned back on,
        // and blending off, after the draw.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // All wrong blocks share one DEBUG_LINES batch, which is ended by the single call after
        // the loop.
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);

        // The matrix is taken once. The positions below are already camera-relative, so only the
        // pose's base transform applies.
        Matrix4f mat = pose.m_85850_().m_252922_();

        for (BlockPos pos : wrongPositions) {
            // Each corner is the world position minus the camera position: a block at x 10 with
            // the camera at 10.5 gives x1 -0.5 and x2 0.5.
            float x1 = (float)(pos.m_123341_() - camPos.f_82479_);
            float y1 = (float)(pos.m_123342_() - camPos.f_82480_);
            float z1 = (float)(pos.m_123343_() - camPos.f_82481_);
            float x2 = x1 + 1.0f;
            float y2 = y1 + 1.0f;
            float z2 = z1 + 1.0f;

            // Red wireframe for wrong blocks
            float r = 1.0f, g = 0.15f, b = 0.15f, a = 0.95f;

            // Draw 12 edges of hollow cube
            drawXrayLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);

            // Each group of four joins the corners of one square: the group above is the bottom at
            // y1, this one is the top at y2, and the next group is the four verticals between
            // them.
            drawXrayLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);

            drawXrayLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);

            // Draw "X" crossing on top for a clear error symbol
            drawXrayLine(buffer, mat, x1, y2, z1, x2, y2, z2, 1.0f, 0.5f, 0.0f, 0.9f);
            drawXrayLine(buffer, mat, x2, y2, z1, x1, y2, z2, 1.0f, 0.5f, 0.0f, 0.9f);

            // Draw vertical red X-ray beacon line
            drawXrayLine(buffer, mat, x1 + 0.5f, y2, z1 + 0.5f, x1 + 0.5f, y2 + 24.0f, z1 + 0.5f, 1.0f, 0.2f, 0.2f, 0.85f);
        }

        // Runs after every wrong block is queued. Each block contributes 15 segments, or 30
        // vertices, counting the beacon that rises 24 blocks from the centre of its top face.
        tesselator.m_85914_();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
