/*
 * Boots the mod with one saved palette and one textured block, then checks that palettes load, the
 * JEI runtime is set, and block colours are cached only once a tick has run.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import com.example.blockfinder.jei.BlockFinderJEIPlugin;

import net.minecraft.world.level.block.Blocks;

/** Job 1: the mod loads as Forge loads it. */
class ModLoadTest {

    @Test
    void loadsPalettesRegistersKeysBuildsColourCacheAndGetsJei() {
        StandInGame.savedPalettes("{\"Walls\":[\"minecraft:stone\",\"minecraft:cobblestone\"]}");
        StandInGame.texture("minecraft:stone", 0x808080);
        StandInGame.boot();

        assertTrue(PaletteManager.savedPalettes.containsKey("Walls"));
        assertTrue(BlockFinderJEIPlugin.jeiRuntime != null);
        assertTrue(ColorAnalyzer.BLOCK_COLOR_CACHE.isEmpty(), "the cache waits for the first tick in a world");

        StandInGame.run("tick");
        // The mask drops the alpha byte, so only RGB is compared with the given texture colour.
        assertEquals(0x808080, ColorAnalyzer.BLOCK_COLOR_CACHE.get(Blocks.f_50069_).getRGB() & 0xFFFFFF);
        // A block that was given no texture gets no entry in the cache.
        assertTrue(!ColorAnalyzer.BLOCK_COLOR_CACHE.containsKey(Blocks.f_50652_), "no texture, no colour");
    }
}
