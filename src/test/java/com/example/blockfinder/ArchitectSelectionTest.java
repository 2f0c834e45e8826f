package com.example.blockfinder;

import static com.example.blockfinder.ArchitectToolsTest.at;
import static com.example.blockfinder.ArchitectToolsTest.canvas;
import static com.example.blockfinder.ArchitectToolsTest.run;
import static com.example.blockfinder.ArchitectToolsTest.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 22: the Architect Studio's select tool (V). The transform bar sits at y 300 once something
 * is selected: X+ 75, Z+ 179, flip X 237, flip Z 263, Duplicate 299, Apply 344, Delete 379, ✕ 401.
 * The select tool button is 15,38; its mode flyout lists Visible at 60,70 and X-ray at 60,89.
 */
class ArchitectSelectionTest {

    @BeforeAll
    static void stairsPalette() throws Exception {
        StandInGame.savedPalettes("{\"Stairs\":[\"minecraft:oak_stairs\",\"minecraft:stone\"]}");
        StandInGame.boot();
    }

    @BeforeEach
    void open() {
        ArchitectToolsTest.openCleared();
    }

    /** The select tool's status hint and the canvas telemetry, as a look prints them. */
    private static String bar() {
        return run("look").lines().filter(l -> l.contains(",350 ")).reduce("", String::concat);
    }

    @Test
    void boxMarqueeMovesShiftAddsAndTheMoveIsOneUndoStep() throws Exception {
        run("click " + at(3.5, 0, 3.5), "click " + at(4.5, 0, 3.5), "click " + at(7.5, 0, 7.5), "key V");
        String out = run("drag " + at(3.5, 1, 3.5) + " " + at(4.5, 1, 3.5), "look");
        assertTrue(out.contains("Selection: 2x1x1, 2 blocks"), out);
        run("key RIGHT", "key PAGE_UP", "click 179 300", "key UP");
        // A Shift marquee adds to the selection; the move is applied first.
        out = run("drag " + at(7.5, 1, 7.5) + " " + at(7.5, 1, 7.5) + " shift", "look " + at(5.5, 2, 3.5));
        assertTrue(out.contains("Selection: 4x2x5, 3 blocks") && status(out).contains("Block 5, 1, 3 (UP) | 3 blocks"), out);
        // Undo puts the blocks back where they were lifted from.
        run("key Z ctrl", "key P");
        assertEquals("3,0,3=stone 4,0,3=stone 7,0,7=stone", canvas());
    }

    @Test
    void visibleXrayClickAndSelectAllThenDelete() throws Exception {
        run("key F", "click " + at(3.5, 0, 3.5), "key E", "key E", "click " + at(5.5, 0, 5.5));
        String cube = "drag 310 105 360 150";
        // Visible takes the 19 cubes with a face toward the camera; X-ray and Ctrl+A take all 27.
        run("click 15 38", "click 60 70", cube);
        assertTrue(bar().contains("Selection: 3x3x3, 19 blocks"), bar());
        assertTrue(status(run("key DELETE", "look")).contains("| 8 blocks"));
        run("key Z ctrl", "click 15 38", "click 60 89", cube, "key DELETE");
        assertTrue(status(run("look")).contains("| 0 blocks"));
        run("key Z ctrl", "click " + at(5.5, 3, 5.5));
        assertTrue(bar().contains("Selection: 1x1x1, 1 blocks"));
        run("click " + at(3.5, 3, 5.5) + " shift");
        assertTrue(bar().contains("Selection: 3x1x1, 2 blocks"), bar());
        run("key A ctrl");
        assertTrue(bar().contains("Selection: 3x3x3, 27 blocks"));
        run("key BACKSPACE");
        assertEquals("", canvas());
    }

    @Test
    void flipAndRotateTurnPlacesAndStatesAlike() throws Exception {
        // An east-facing stair east of a stone.
        run("key 2", "click 227 117", "key R", "click " + at(4.5, 0, 3.5), "click 333 331", "click " + at(3.5, 0, 3.5));
        // Escape after a rotate puts the blocks back as and where they were lifted.
        run("key V", "key A ctrl", "key R", "key ESCAPE", "key P");
        assertEquals("3,0,3=stone 4,0,3=oak_stairs[facing=east,half=bottom,shape=straight]", canvas());
        run("key B");
        // Flip X (the stair faces west, west of the stone), rotate clockwise seen from above (it
        // faces north, north of the stone).
        run("key V", "key A ctrl", "click 237 300", "key R", "key ENTER", "key P", "key R", "key R", "key R");
        assertEquals("4,0,3=oak_stairs[facing=north,half=bottom,shape=straight] 4,0,4=stone", canvas());
        // Flip Z: it faces south, south of the stone.
        run("key B", "key V", "key A ctrl", "click 263 300", "key ENTER", "key P");
        assertEquals("4,0,3=stone 4,0,4=oak_stairs[facing=south,half=bottom,shape=straight]", canvas());
    }

    @Test
    void duplicateCancelDeleteAndClearSelection() throws Exception {
        run("click " + at(3.5, 0, 3.5), "click " + at(4.5, 0, 3.5), "key V", "key A ctrl");
        // Ctrl+D floats a copy; two steps south and Apply stamp it, the originals stay.
        run("key D ctrl", "key DOWN", "key DOWN", "click 344 300");
        String out = bar();
        assertTrue(out.contains("Selection: 2x1x1, 2 blocks") && out.contains("| 4 blocks"), out);
        // Escape puts a moved selection back; ✕ drops the selection.
        out = run("click 75 300", "key ESCAPE", "click 401 300", "look " + at(4.5, 1, 5.5));
        assertTrue(out.contains("Select (3D Box): drag") && status(out).contains("Block 4, 0, 5 (UP) | 4 blocks"), out);
        run("key A ctrl", "click 379 300");
        assertTrue(bar().contains("| 0 blocks"));
        run("key Z ctrl");
        assertEquals("3,0,3=stone 4,0,3=stone 3,0,5=stone 4,0,5=stone", canvas());
    }
}
