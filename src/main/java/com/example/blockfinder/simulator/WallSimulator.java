/*
 * Builds a rectangular pattern of blocks for a wall preview from a palette. Pattern mode, view
 * type, size and a random seed are held in mutable static fields. generateWall reads those fields
 * at call time and returns a Block[wallHeight][wallWidth] grid. Every mode that uses randomness
 * seeds its Random from seed, so the same palette and weights give the same wall until shuffle
 * picks a new seed. Blocks are chosen by WorldEditExporter.getWeight, and GRADIENT also orders
 * them by brightness from ColorAnalyzer.BLOCK_COLOR_CACHE.
 */
package com.example.blockfinder.simulator;

import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.WorldEditExporter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.level.block.Block;

public class WallSimulator {
    public enum WallPatternMode {
        NOISE("gui.blockfinder.wall.mode.noise"),
        GRADIENT("gui.blockfinder.wall.mode.gradient"),
        RANDOM("gui.blockfinder.wall.mode.random");

        public final String translationKey;
        WallPatternMode(String key) { this.translationKey = key; }
    }

    public enum ViewType {
        DIORAMA_3D("gui.blockfinder.wall.view.3d"),
        FLAT_2D("gui.blockfinder.wall.view.2d");

        public final String translationKey;
        ViewType(String key) { this.translationKey = key; }
    }

    public static WallPatternMode currentMode = WallPatternMode.NOISE;
    public static ViewType currentViewType = ViewType.DIORAMA_3D;
    public static int wallWidth = 8;
    public static int wallHeight = 8;
    /**
     * Only setDimensions keeps this in step; writing wallWidth or wallHeight directly leaves it
     * stale.
     */
    public static int gridSize = 8; // larger of width and height
    public static long seed = 1234567L;

    public static void setDimensions(int w, int h) {
        // Both sides are clamped to 1..48: setDimensions(0, 100) gives a 1x48 wall with gridSize
        // 48.
        wallWidth = Math.max(1, Math.min(48, w));
        wallHeight = Math.max(1, Math.min(48, h));
        gridSize = Math.max(wallWidth, wallHeight);
    }

    public static void shuffle() {
        // An unseeded Random gives a fresh seed on each call, which changes every mode's layout.
        seed = new Random().nextLong();
    }

    public static void cycleMode() {
        WallPatternMode[] modes = WallPatternMode.values();
        // The modulo wraps the last mode back to the first, so RANDOM is followed by NOISE.
        currentMode = modes[(currentMode.ordinal() + 1) % modes.length];
    }

    public static void cycleViewType() {
        currentViewType = (currentViewType == ViewType.DIORAMA_3D) ? ViewType.FLAT_2D : ViewType.DIORAMA_3D;
    }

    public static void cyclePresetSize() {
        // Cycled presets: 8x8 -> 16x16 -> 15x32 -> 24x12 -> 8x8
        if (wallWidth == 8 && wallHeight == 8) {
            setDimensions(16, 16);
        } else if (wallWidth == 16 && wallHeight == 16) {
            setDimensions(15, 32);
        } else if (wallWidth == 15 && wallHeight == 32) {
            setDimensions(24, 12);
        } else {
            setDimensions(8, 8);
        }
    }

    public static Block[][] generateWall(List<Block> palette) {
        // Duplicates and nulls are dropped while first-appearance order is kept. That order
        // matters, because the weighted picks walk the list from the front.
        List<Block> valid = new ArrayList<>();
        if (palette != null) {
            for (Block b : palette) {
                if (b != null && !valid.contains(b)) valid.add(b);
            }
        }

        if (valid.isEmpty()) {
            // An empty palette yields an all-null grid of the current size, which both renderers
            // treat as empty cells.
            return new Block[wallHeight][wallWidth];
        }

        Block[][] grid = new Block[wallHeight][wallWidth];
        int count = valid.size();

        // A single block fills every cell directly, so its weight and the seed play no part.
        if (count == 1) {
            for (int y = 0; y < wallHeight; y++) {
                for (int x = 0; x < wallWidth; x++) {
                    grid[y][x] = valid.get(0);
                }
            }
            return grid;
        }

        // Total weight of the palette for weighted selection
        int totalWeight = 0;
        for (Block b : valid) {
            totalWeight += WorldEditExporter.getWeight(b);
        }
        // nextInt needs a positive bound, so a total of zero or less is replaced by the block
        // count.
        if (totalWeight <= 0) totalWeight = count;

        switch (currentMode) {
            case RANDOM:
                Random rng = new Random(seed);
                for (int y = 0; y < wallHeight; y++) {
                    for (int x = 0; x < wallWidth; x++) {
                        // This is a weighted pick. With weights 3 and 1 the total is 4: r of 0 to
                        // 2 drops below zero at the first block, and r = 3 drops below zero at the
                        // second, a 75/25 split. valid.get(0) stays chosen if the walk never goes
                        // negative.
                        int r = rng.nextInt(totalWeight);
                        Block chosen = valid.get(0);
                        for (Block b : valid) {
                            r -= WorldEditExporter.getWeight(b);
                            if (r < 0) {
                                chosen = b;
                                break;
                            }
                        }
                        grid[y][x] = chosen;
                    }
                }
                break;

            case GRADIENT:
                // Sort blocks by brightness (dark to light)
                List<Block> sorted = new ArrayList<>(valid);
                // Blocks are sorted by HSB brightness, darkest first. A block missing from the
                // cache compares equal to any other, so its place depends on the sort.
                sorted.sort((b1, b2) -> {
                    Color c1 = ColorAnalyzer.BLOCK_COLOR_CACHE.get(b1);
                    Color c2 = ColorAnalyzer.BLOCK_COLOR_CACHE.get(b2);
                    if (c1 == null || c2 == null) return 0;
                    float[] hsb1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
                    float[] hsb2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);
                    return Float.compare(hsb1[2], hsb2[2]);
                });

                // Cumulative weight thresholds
                float[] thresholds = new float[sorted.size()];
                float running = 0;
                for (int i = 0; i < sorted.size(); i++) {
                    float frac = WorldEditExporter.getWeight(sorted.get(i)) / (float) totalWeight;
                    running += frac;
                    thresholds[i] = running;
                }
                thresholds[sorted.size() - 1] = 1.0f;

                Random jitterRng = new Random(seed);
                for (int y = 0; y < wallHeight; y++) {
                    // Top row brightest (1.0) to bottom row darkest (0.0)
                    float progress = 1.0f - (float) y / Math.max(1, wallHeight - 1);
                    for (int x = 0; x < wallWidth; x++) {
                        // The jitter spans ±0.125, so neighboring rows mix at their borders. The
                        // clamp then keeps val inside the threshold range.
                        float jitter = (jitterRng.nextFloat() - 0.5f) * 0.25f;
                        float val = Math.max(0, Math.min(0.999f, progress + jitter));

                        Block chosen = sorted.get(sorted.size() - 1);
                        for (int i = 0; i < sorted.size(); i++) {
                            if (val <= thresholds[i]) {
                                chosen = sorted.get(i);
                                break;
                            }
                        }
                        grid[y][x] = chosen;
                    }
                }
                break;

            case NOISE:
            default:
                Random cellRng = new Random(seed);
                // There are at least 16 seed points, or three per block for larger palettes: 10
                // blocks give 30.
                int numSeeds = Math.max(count * 3, 16);
                float[] seedX = new float[numSeeds];
                float[] seedY = new float[numSeeds];
                Block[] seedBlock = new Block[numSeeds];

                for (int i = 0; i < numSeeds; i++) {
                    // Seed points land anywhere inside the wall, and each takes a block by the
                    // same weighted walk used in RANDOM.
                    seedX[i] = cellRng.nextFloat() * wallWidth;
                    seedY[i] = cellRng.nextFloat() * wallHeight;
                    int r = cellRng.nextInt(totalWeight);
                    Block chosen = valid.get(0);
                    for (Block b : valid) {
                        r -= WorldEditExporter.getWeight(b);
                        if (r < 0) {
                            chosen = b;
                            break;
                        }
                    }
                    seedBlock[i] = chosen;
                }

                for (int y = 0; y < wallHeight; y++) {
                    for (int x = 0; x < wallWidth; x++) {
                        // Each cell takes the block of the seed point nearest its center (x + 0.5,
                        // y + 0.5), which forms Voronoi-style patches. Because the comparison is
                        // strict, a tie keeps the earlier seed.
                        float minDistSq = Float.MAX_VALUE;
                        Block closest = valid.get(0);
                        for (int i = 0; i < numSeeds; i++) {
                            float dx = (x + 0.5f) - seedX[i];
                            float dy = (y + 0.5f) - seedY[i];
                            float distSq = dx * dx + dy * dy;
                            if (distSq < minDistSq) {
                                minDistSq = distSq;
                                closest = seedBlock[i];
                            }
                        }
                        grid[y][x] = closest;
                    }
                }
                break;
        }
        return grid;
    }
}
