// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.OverlayTexture: the NO_OVERLAY constant.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 655360;
}
