/*
 * Derives one average RGB color per block from its sprite's pixels and caches it. It also offers
 * HSB helpers for comparing colors and for deriving harmonies and gradients. buildColorCache fills
 * the shared static map, and the client tick handler calls it while that map is empty. The math
 * helpers keep no state and work on any java.awt.Color. Hues are fractions of a full turn in 0..1,
 * so each degree offset appears divided by 360, and results are wrapped back into that range.
 */
package com.example.blockfinder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class ColorAnalyzer {

    /**
     * Filled only by buildColorCache. A block whose texture could not be sampled has no entry, so
     * a get on it returns null.
     */
    public static final Map<Block, Color> BLOCK_COLOR_CACHE = new HashMap<>();

    public static void buildColorCache() {
        // Clearing first makes a rebuild replace stale entries instead of adding to them.
        BLOCK_COLOR_CACHE.clear();
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {

            // Blocks whose item equals this Items constant are skipped without sampling.
            if (block.m_5456_() == Items.f_41852_) continue;

            // A null result means the sprite was unusable, failed, or had no opaque pixels, and
            // the block gets no entry.
            Color avgColor = calculateAverageColor(block);
            if (avgColor != null) {
                BLOCK_COLOR_CACHE.put(block, avgColor);
            }
        }
        BlockFinder.LOGGER.info("BlockPalette: Color cache generated. Block Count: {}", BLOCK_COLOR_CACHE.size());
    }

    /**
     * Any exception while sampling is caught and treated like an unusable sprite, returning null.
     */
    private static Color calculateAverageColor(Block block) {
        try {
            TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_().m_110910_(block.m_49966_()).m_6160_();

            // A sprite whose name path is missingno is excluded, so untextured blocks do not all
            // share the missing texture's average color.
            if (sprite == null || sprite.m_245424_() == null || sprite.m_245424_().m_246162_().m_135815_().equals("missingno")) {
                return null;
            }

            int width = sprite.m_245424_().m_246492_();
            int height = sprite.m_245424_().m_245330_();

            long totalR = 0, totalG = 0, totalB = 0;
            int pixelCount = 0;

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Only the first element of this array is sampled, for every pixel.
                    int pixelColor = sprite.m_245424_().f_243731_[0].m_84985_(x, y);

                    // Pixels with alpha 50 or less are ignored, so transparent and
                    // near-transparent areas do not pull the average toward their color.
                    int alpha = (pixelColor >> 24) & 0xFF;
                    if (alpha > 50) {
                        // The low byte is summed as red, then green, then blue. For 0xFF2040A0
                        // that gives alpha 255, red 160, green 64 and blue 32.
                        totalR += (pixelColor & 0xFF);
                        totalG += (pixelColor >> 8) & 0xFF;
                        totalB += (pixelColor >> 16) & 0xFF;
                        pixelCount++;
                    }
                }
            }

            if (pixelCount == 0) return null;
            // Long division truncates, so a red total of 301 over 2 pixels gives 150. Each channel
            // stays in 0..255 because it is an average of bytes.
            return new Color((int)(totalR / pixelCount), (int)(totalG / pixelCount), (int)(totalB / pixelCount));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a weighted sum of HSB differences: hue counts three times, saturation once and
     * brightness one and a half times, so the result lies between 0 and 4. Hue wraps, so 0.9
     * against 0.1 gives 0.8, which folds to 0.2 and adds 0.6.
     */
    public static float hsbDistance(Color c1, Color c2) {
        float[] hsb1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
        float[] hsb2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);

        float hueDiff = Math.abs(hsb1[0] - hsb2[0]);
        if (hueDiff > 0.5f) hueDiff = 1f - hueDiff;

        float satDiff = Math.abs(hsb1[1] - hsb2[1]);
        float briDiff = Math.abs(hsb1[2] - hsb2[2]);

        return (hueDiff * 3.0f) + (satDiff * 1.0f) + (briDiff * 1.5f);
    }

    /**
     * Calculates the color harmonies based on a base color in the HSB format.
     * Performs mathematical operations within the 360-degree color wheel.
     */

    // Complementary (Opposite) Color
    public static Color getComplementaryColor(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Adding half a turn and taking the remainder wraps the hue, so 0.7 becomes 0.2.
        return new Color(Color.HSBtoRGB((hsb[0] + 0.5f) % 1.0f, hsb[1], hsb[2]));
    }

    // Analogous Colors (Adjacent +30 and -30 degrees/hues)
    public static Color[] getAnalogousColors(Color color) {
        // The minus 30 degree hue is added as plus 330 degrees, so the remainder never goes
        // negative.
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return new Color[] {
                new Color(Color.HSBtoRGB((hsb[0] + 0.083333336f) % 1.0f, hsb[1], hsb[2])), // +30 Derece
                new Color(Color.HSBtoRGB((hsb[0] + 0.9166667f) % 1.0f, hsb[1], hsb[2])) // -30 Derece
        };
    }

    // Triadic Colors (Separated by 120 degrees)
    public static Color[] getTriadicColors(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return new Color[] {
                new Color(Color.HSBtoRGB((hsb[0] + 0.33333334f) % 1.0f, hsb[1], hsb[2])), // +120 Derece
                new Color(Color.HSBtoRGB((hsb[0] + 0.6666667f) % 1.0f, hsb[1], hsb[2]))  // +240 Derece
        };
    }

    // Split-Complementary Colors (+150 and +210 degrees)
    public static Color[] getSplitComplementaryColors(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return new Color[] {
                new Color(Color.HSBtoRGB((hsb[0] + 0.41666666f) % 1.0f, hsb[1], hsb[2])), // +150 Derece
                new Color(Color.HSBtoRGB((hsb[0] + 0.5833333f) % 1.0f, hsb[1], hsb[2]))  // +210 Derece
        };
    }

    // Monochromatic Variations (Same hue, different saturation and brightness)
    public static Color[] getMonochromaticVariations(Color color) {
        // Each shift is clamped to 0..1. For saturation 0.1 and brightness 0.9, the lighter color
        // gets 0.0 and 1.0, and the darker one gets 0.3 and 0.6.
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

        // One lighter and less saturated, one darker and more saturated
        float b1 = Math.min(1.0f, hsb[2] + 0.3f);
        float s1 = Math.max(0.0f, hsb[1] - 0.2f);

        float b2 = Math.max(0.0f, hsb[2] - 0.3f);
        float s2 = Math.min(1.0f, hsb[1] + 0.2f);

        return new Color[] {
                new Color(Color.HSBtoRGB(hsb[0], s1, b1)),
                new Color(Color.HSBtoRGB(hsb[0], s2, b2))
        };
    }
    // --- GRADIENT COLOR GENERATOR - CROSSING BY HUE ---
    public static Color[] getGradientColors(Color start, Color end, int steps) {
        // Zero or negative steps give an empty array rather than an exception.
        if (steps <= 0) return new Color[0];
        Color[] gradient = new Color[steps];

        float[] hsbStart = Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), null);
        float[] hsbEnd = Color.RGBtoHSB(end.getRed(), end.getGreen(), end.getBlue(), null);

        // Fly by the shortest hue path on the color wheel (Turn over 0)
        float hueDiff = hsbEnd[0] - hsbStart[0];
        // Takes the shorter way round the wheel. Start 0.9 and end 0.1 give a difference of -0.8,
        // which becomes +0.2, so the gradient passes through hue 0 instead of crossing the whole
        // wheel.
        if (hueDiff > 0.5f) hueDiff -= 1.0f;
        else if (hueDiff < -0.5f) hueDiff += 1.0f;

        for (int i = 0; i < steps; i++) {
            // Dividing by steps+1 leaves out both endpoints: 3 steps give ratios 0.25, 0.5 and
            // 0.75, so neither input color is repeated.
            float ratio = (float)(i + 1) / (float)(steps + 1); // Mid-gradient transition ratio

            // Java's remainder keeps the sign, so a backward hue can go negative. From 0.1 toward
            // 0.9 at ratio 0.75 it gives -0.05, which the next line turns into 0.95.
            float h = (hsbStart[0] + hueDiff * ratio) % 1.0f;
            if (h < 0) h += 1.0f;

            // Saturation and brightness are interpolated linearly with no wrap, so they stay
            // between the two inputs.
            float s = hsbStart[1] + (hsbEnd[1] - hsbStart[1]) * ratio;
            float b = hsbStart[2] + (hsbEnd[2] - hsbStart[2]) * ratio;

            gradient[i] = new Color(Color.HSBtoRGB(h, s, b));
        }
        return gradient;
    }
}
