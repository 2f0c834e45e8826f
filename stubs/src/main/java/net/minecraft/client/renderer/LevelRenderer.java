// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer: the wire-box helper, which draws nothing here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class LevelRenderer {
    public static void m_109608_(PoseStack poseStack, VertexConsumer consumer, double x1, double y1, double z1,
            double x2, double y2, double z2, float r, float g, float b, float a) {
    }
}
