/*
 * Draws a grid of blocks, indexed [row][column] with row 0 at the top, in two ways. render3DWall
 * builds a rotated, lit model of the wall standing on a pedestal row through the item renderer.
 * render2DSeamlessWall tiles each block's sprite into a flat grid of square cells. Both skip null
 * entries and the same three block constants, and both swap two block constants for item stacks
 * before drawing. The shorter overloads pass zero pan. A failure while drawing one block is
 * swallowed, so it leaves a gap instead of ending the frame.
 */
package com.example.blockfinder.simulator;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;

public class DioramaRenderer {
    /**
     * These two fixed directions are normalized once and passed to setShaderLights for every 3D
     * draw.
     */
    private static final Vector3f STUDIO_LIGHT_0 = new Vector3f(-0.2F, -0.4F, 0.85F).normalize();
    private static final Vector3f STUDIO_LIGHT_1 = new Vector3f(0.3F, -0.2F, 0.9F).normalize();

    public static void render3DWall(GuiGraphics guiGraphics, Block[][] wallGrid, int centerX, int centerY, float yaw, float pitch, float zoom) {
        render3DWall(guiGraphics, wallGrid, centerX, centerY, yaw, pitch, zoom, 0f, 0f);
    }

    public static void render3DWall(GuiGraphics guiGraphics, Block[][] wallGrid, int centerX, int centerY, float yaw, float pitch, float zoom, float panX, float panY) {
        // Empty input returns before any pose push, so nothing is left to pop. The column count
        // comes from wallGrid[0], so every row must be at least that long; this loop is outside
        // any try.
        if (wallGrid == null || wallGrid.length == 0 || wallGrid[0].length == 0) return;

        int rows = wallGrid.length;
        int cols = wallGrid[0].length;
        int maxDim = Math.max(rows, cols);

        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // This moves the origin to the panned center at depth 300. Everything after it is placed
        // relative to that point.
        pose.m_252880_(centerX + panX, centerY + panY, 300F);

        // Fit the larger wall side into about 115px at zoom 1
        float baseScale = (115f / maxDim) * zoom;
        // With Y negated, higher block rows go up on screen even though GUI y grows downward. For
        // example, an 8x8 wall at zoom 1 gets 14.375 pixels per block, and 32 rows get about 3.6.
        pose.m_85841_(baseScale, -baseScale, baseScale);

        // Camera tilt and turn
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        // Rotations on the stack act on vertices in reverse order. Each block is therefore turned
        // by yaw first and then tilted by pitch.
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));

        RenderSystem.enableDepthTest();
        RenderSystem.setShaderLights(STUDIO_LIGHT_0, STUDIO_LIGHT_1);

        // Subtracting cx and cy puts the wall's middle at the origin, so rotation pivots there.
        // With 8 columns cx is 3.5. With 8 rows cy is 4.5, which puts the pedestal at -4.5 and the
        // top row at 3.5.
        float cx = (cols - 1) / 2.0f;
        float cy = (rows + 1) / 2.0f; // Lifted up by 1.0 to make room for the pedestal row
        float cz = 0.0f;

        // Pedestal row under the wall, three blocks deep and one block wider on each side
        ItemStack pedestalStack = new ItemStack(Blocks.f_50472_);
        // Every pedestal cell uses the same stack, so its model is looked up once outside the
        // loop.
        BakedModel pedestalModel = itemRenderer.m_174264_(pedestalStack, null, null, 0);
        // The loop covers cols + 2 positions by 3 depths: an 8-column wall gets 30 pedestal
        // blocks.
        for (int px = -1; px <= cols; px++) {
            for (int pz = -1; pz <= 1; pz++) {
                // Each block gets its own push and pop, so the translations never add up across
                // iterations.
                pose.m_85836_();
                pose.m_252880_(px - cx, 0f - cy, pz - cz);
                try {
                    itemRenderer.m_115143_(pedestalStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.f_118083_, pedestalModel);
                } catch (Throwable ignored) {}
                pose.m_85849_();
            }
        }

        // Render individual blocks, shifting them up by 1.0f on the Y axis to place them above the pedestal
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Block b = wallGrid[r][c];
                // These cells are simply left empty in 3D, with nothing drawn for them.
                if (b == null || b == Blocks.f_50016_ || b == Blocks.f_50627_ || b == Blocks.f_50626_) continue;

                pose.m_85836_();
                // Rows are flipped because row 0 is the top. With 8 rows, the last row (r = 7)
                // sits at height 1, right on the pedestal at 0, and row 0 sits at 8.
                float wy = (rows - 1 - r) + 1f; // shifted up
                pose.m_252880_(c - cx, wy - cy, 0f - cz);

                try {
                    ItemStack stack;
                    // These two block constants are drawn through the given item stacks instead of
                    // a stack made directly from the block.
                    if (b == Blocks.f_49990_) {
                        stack = new ItemStack(Items.f_42447_);
                    } else if (b == Blocks.f_49991_) {
                        stack = new ItemStack(Items.f_42448_);
                    } else {
                        stack = new ItemStack(b);
                    }
                    BakedModel model = itemRenderer.m_174264_(stack, null, null, 0);
                    itemRenderer.m_115143_(stack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.f_118083_, model);
                } catch (Throwable ignored) {}
                pose.m_85849_();
            }
        }

        try {
            // Flushing the batched geometry here, before depth testing is turned off and the pose
            // is popped, draws it with the depth state set above.
            bufferSource.m_109911_();
        } catch (Throwable ignored) {}
        Lighting.m_84930_();
        RenderSystem.disableDepthTest();
        // This pops the push made at the start of the method, balancing the stack.
        pose.m_85849_();
    }

    public static void render2DSeamlessWall(GuiGraphics guiGraphics, Block[][] wallGrid, int startX, int startY, int cellSize) {
        render2DSeamlessWall(guiGraphics, wallGrid, startX, startY, cellSize, 0f, 0f);
    }

    public static void render2DSeamlessWall(GuiGraphics guiGraphics, Block[][] wallGrid, int startX, int startY, int cellSize, float panX, float panY) {
        if (wallGrid == null || wallGrid.length == 0 || wallGrid[0].length == 0) return;

        int rows = wallGrid.length;
        int cols = wallGrid[0].length;

        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Block b = wallGrid[r][c];
                // Pan is added before the int cast, so fractional pan is truncated. With startX
                // 10, cellSize 16 and c = 2, bx is 42.
                int bx = (int) (startX + panX + (c * cellSize));
                int by = (int) (startY + panY + (r * cellSize));

                if (b == null || b == Blocks.f_50016_ || b == Blocks.f_50627_ || b == Blocks.f_50626_) {
                    // Translucent fill for empty cells
                    guiGraphics.m_280509_(bx, by, bx + cellSize, by + cellSize, 0x33000000);
                    continue;
                }

                try {
                    ItemStack stack;
                    if (b == Blocks.f_49990_) {
                        stack = new ItemStack(Items.f_42447_);
                    } else if (b == Blocks.f_49991_) {
                        stack = new ItemStack(Items.f_42448_);
                    } else {
                        stack = new ItemStack(b);
                    }
                    BakedModel model = itemRenderer.m_174264_(stack, null, null, 0);
                    // The model's sprite is stretched to fill the cell. A null sprite, or any
                    // throw, gives a solid 0xFF101926 square, the same value as BLUEPRINT's
                    // bgFillColor.
                    TextureAtlasSprite sprite = model.m_6160_();
                    if (sprite != null) {
                        guiGraphics.m_280159_(bx, by, 0, cellSize, cellSize, sprite);
                    } else {
                        guiGraphics.m_280509_(bx, by, bx + cellSize, by + cellSize, 0xFF101926);
                    }
                } catch (Throwable ignored) {
                    guiGraphics.m_280509_(bx, by, bx + cellSize, by + cellSize, 0xFF101926);
                }
            }
        }
    }
}
