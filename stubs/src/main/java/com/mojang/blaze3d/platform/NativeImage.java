// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage: an image's pixels packed
// as ABGR ints, read from a decoded image.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(BufferedImage image) {
        this.width = image.getWidth();
        this.pixels = new int[width * image.getHeight()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                int red = (argb >> 16) & 0xFF;
                int blue = argb & 0xFF;
                pixels[x + y * width] = (argb & 0xFF00FF00) | (blue << 16) | red;
            }
        }
    }

    /** getPixelRGBA: the pixel as ABGR (red in the low byte). */
    public int m_84985_(int x, int y) {
        return pixels[x + y * width];
    }
}
