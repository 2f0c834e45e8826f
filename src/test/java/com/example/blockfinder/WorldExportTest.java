/*
 * Drives the Architect Studio's export modal through StandInGame and checks four outcomes: its
 * printed output, HologramManager's active projections, blocks placed in the world, and files
 * written under config/3d_architect_studio/exports. Most tests begin with the STUDIO prefix, which
 * moves the player and clicks through to the modal with a one-voxel canvas. Holograms and placed
 * blocks outlive a test, so each test removes what it creates.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import com.example.blockfinder.architect.hologram.HologramManager;

/**
 * Job 26: the Architect Studio's world export modal (top-bar "Build" button), on a canvas of one
 * pencil voxel at cell 11,0,11. Each test opens the studio and leaves it closed.
 */
class WorldExportTest {
    /**
     * The steps run in this order: teleport to 0.5, 1, 0.5 and then open the studio and modal
     * through a fixed chain of key and clicks.
     */
    private static final String[] STUDIO = {"tp 0.5 1 0.5 0 0", "key B", "click 275 7", "click 335 167", "click 183 7"};

    private static String studio(String... lines) {
        // The prefix and the test's lines are joined into one run call, so a single captured
        // output covers both.
        String[] all = new String[STUDIO.length + lines.length];
        System.arraycopy(STUDIO, 0, all, 0, STUDIO.length);
        System.arraycopy(lines, 0, all, STUDIO.length, lines.length);
        return StandInGame.run(all);
    }

    @Test
    void projectionsNewListFocusHideCloseAndCloseAll() {
        // This sequence lacks STUDIO's tp and its click at 335,167. With those missing, pressing
        // 320,280 is refused as an empty canvas and no projection is added.
        String out = StandInGame.run("key B", "click 275 7", "click 183 7", "click 320 280", "look", "key ESCAPE", "key ESCAPE");
        assertTrue(out.contains("The canvas is empty.") && out.contains("Active (0)"), "an empty canvas is refused: " + out);

        // opaque, rotated 90°, no bounding box, anchored at my position
        out = studio("click 170 190", "click 280 190", "click 380 190", "click 300 170", "click 320 280",
                "click 183 7", "click 250 282", "click 320 280", "click 183 7", "look");
        // The first projection gets the default name "Hologram 1".
        assertTrue(out.contains("[chat] Hologram Hologram 1 placed."), out);
        // After a second placement, two are active and the newest, "Hologram 2", carries the star.
        assertTrue(out.contains("Active (2)") && out.contains("★ Hologram 2"), out);
        assertTrue(out.contains("X:0 Y:1 Z:0 (90°) | Opaque"), out);
        // Index 0 is the first projection, which was placed with the bounding box turned off.
        assertFalse(HologramManager.getActiveProjects().get(0).isShowBoundingBox(), "its own bounding-box choice");

        out = StandInGame.run("click 400 135", "click 440 135", "look");
        // The clicks at 400,135 and 440,135 move the star to Hologram 1 and hide it.
        assertTrue(out.contains("★ Hologram 1") && out.contains("Hidden: Hologram 1"), out);
        assertFalse(HologramManager.getActiveProjects().get(0).isVisible());

        out = StandInGame.run("click 470 170", "look");
        // The click at 470,170 removes Hologram 2, leaving one active.
        assertTrue(out.contains("Hologram removed.") && out.contains("Active (1)") && !out.contains("Hologram 2"), out);
        out = StandInGame.run("click 420 282", "look", "key ESCAPE", "key ESCAPE");
        // The click at 420,282 removes every projection, and the two Escapes close the modal and
        // the studio.
        assertTrue(out.contains("All holograms removed.") && out.contains("Active (0)"), out);
        assertTrue(HologramManager.getActiveProjects().isEmpty());
    }

    @Test
    void directBuildSendsTheCanvasAsABuildPacket() {
        // Direct Build tab, anchor at my position (0,1,0), Build Now
        List<String> out = studio("click 251 90", "click 280 160", "click 400 265", "key ESCAPE", "block 11 1 11",
                "block 11 2 11").lines().toList();
        // The last two output lines are the "block" replies. Cell 11,0,11 placed from anchor 0,1,0
        // lands at 11,1,11, and the cell above stays air.
        assertEquals(List.of("minecraft:stone", "minecraft:air"), out.subList(out.size() - 2, out.size()));
        // The placed stone is removed so that it cannot affect later tests.
        StandInGame.run("setblock 11 1 11 air");
    }

    @Test
    void nbtExportOpenFolderAndMaterialsList() throws Exception {
        // 16 backspaces empty a name field of up to 16 characters.
        String[] erase = new String[16];
        java.util.Arrays.fill(erase, "key BACKSPACE");
        StandInGame.run(STUDIO);
        StandInGame.run("click 345 90");
        StandInGame.run(erase);
        String out = StandInGame.run("type my tower", "click 200 180", "look", "click 350 180");
        // The typed "my tower" is saved as my_tower.nbt, with the space turned into an underscore.
        assertTrue(out.contains("Saved my_tower.nbt"), out);
        Path exports = StandInGame.DIR.resolve("config/3d_architect_studio/exports");
        assertTrue(out.contains("[open] " + exports), out);
        try (InputStream in = new GZIPInputStream(Files.newInputStream(exports.resolve("my_tower.nbt")))) {
            // ISO_8859_1 maps each byte to one char, so the NBT tag names can be found as
            // substrings among the binary data.
            String nbt = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : List.of("size", "palette", "minecraft:air", "minecraft:stone", "blocks", "pos", "entities")) {
                assertTrue(nbt.contains(part), part);
            }
        }
        StandInGame.run("click 250 145");
        StandInGame.run(erase);
        StandInGame.run("click 200 180");
        // Erasing the name and saving again writes architect_build.nbt.
        assertTrue(Files.exists(exports.resolve("architect_build.nbt")), "a blank name falls back to the default");

        out = StandInGame.run("click 430 90", "look", "key ESCAPE", "key ESCAPE");
        // The single stone voxel counts as one type and one block; the air in the palette is not
        // counted.
        assertTrue(out.contains("1 block types, 1 blocks in total") && out.contains("1 needed"), out);
        assertFalse(out.contains("Format error"), out);
    }
}
