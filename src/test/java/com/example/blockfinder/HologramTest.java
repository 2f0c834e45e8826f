/*
 * Checks holograms in game through scripted input. STUDIO builds a one-voxel canvas and opens the
 * export modal, and PLACE or PREVIEW then places a hologram or a live build preview at the
 * player's block. run splices those arrays and single commands into one script for
 * StandInGame.run. The tests run in a fixed order on shared world state and each clears the blocks
 * it set. closeAllHolograms removes every hologram after each test, so each test's first hologram
 * is again named Hologram 1.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 6-8: the hologram in game. Each hologram is made from the Architect Studio with one voxel
 * (canvas cell 11,0,11), anchored at the player's block, so it stands at anchor + (11,0,11).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HologramTest {
    /** Studio, clear the canvas, one pencil voxel, export modal. */
    private static final String[] STUDIO = {"key B", "click 275 7", "click 335 167", "click 183 7"};
    /** New-projection tab, anchor at my position, Place Hologram, close the studio (transform mode is on). */
    private static final String[] PLACE = {"click 386 110", "click 300 170", "click 320 280", "key ESCAPE"};
    /** Direct-build tab, anchor at my position, Live Preview First, close the studio. */
    private static final String[] PREVIEW = {"click 251 90", "click 280 160", "click 200 265", "key ESCAPE"};

    /**
     * Strings are added as single lines and arrays are spliced in order; any other argument type
     * fails the cast with ClassCastException.
     */
    private static String run(Object... parts) {
        List<String> lines = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof String[] a) lines.addAll(List.of(a));
            else lines.add((String) p);
        }
        return StandInGame.run(lines.toArray(String[]::new));
    }

    @AfterEach
    void closeAllHolograms() {
        // Runs after every test, pass or fail, so holograms left over from one test never affect
        // the focus count or names in the next.
        run("key B", "click 183 7", "click 200 110", "click 420 282", "key ESCAPE", "key ESCAPE");
    }

    @Test
    @Order(1)
    void middleClickPicksTheGhostBlockFromHotbarInventoryCreativeOrReportsItMissing() {
        // Locked hologram; the player looks at its ghost block at 11,1,11 (the aimed block is behind it).
        run("tp 0.5 1 0.5 0 0", STUDIO, PLACE, "key ENTER", "tp 11.5 1 8.5 0 20.5", "aim 11 0 20", "gamemode survival");

        // In survival with no stone at all, a middle click on the ghost block only reports that
        // the item is missing.
        assertTrue(run("click 0 0 middle").contains("in your inventory"), "survival, none: missing");

        // The stone is given after the glass, so it is not the item in hand; the middle click then
        // moves the five stone into slot 0 and reports "Now holding".
        String out = run("give glass", "give glass", "give glass", "give glass", "give glass", "give glass", "give glass",
                "give glass", "give glass", "give stone 5", "click 0 0 middle", "inventory");
        assertTrue(out.contains("[action bar] Now holding"), out);
        assertTrue(out.contains("slot 0: 5 minecraft:stone"), "taken from the main inventory into the hand");
        // A second middle click finds the stone already in the hotbar and only selects it.
        assertTrue(run("click 0 0 middle").contains("[action bar] Selected"), "now in the hotbar");

        // In creative the pick gives a full stack of 64 with an empty inventory, and the trailing
        // clear empties it again.
        out = run("clear", "gamemode creative", "click 0 0 middle", "inventory", "clear");
        assertTrue(out.contains("[action bar] Got a stack of"), out);
        assertTrue(out.contains("slot 0: 64 minecraft:stone"), out);
    }

    @Test
    @Order(2)
    void transformKeysMoveRotateSnapLockCancelAndCycleFocus() {
        run("tp 0.5 1 0.5 0 0", STUDIO, PLACE); // facing south, anchor 0,1,0
        // From anchor 0,1,0: UP moves one block forward to z 1, RIGHT one block west to x -1,
        // PAGE_UP raises y to 2, and R turns the hologram 90°.
        String out = run("key UP", "key RIGHT", "key PAGE_UP", "key R", "look");
        assertTrue(out.contains("[action bar] Rotation: 90°"), out);
        assertTrue(out.contains("X -1 Y 2 Z 1, 90°"), "forward is south (+Z), right is west (-X): " + out);

        // N moves the hologram to one above the aimed block 5,0,5, giving 5,1,5; ENTER locks it,
        // so the following UP leaves it in place.
        out = run("aim 5 0 5", "key N", "key ENTER", "key UP", "look");
        assertTrue(out.contains("[action bar] Moved to 5, 1, 5"), out);
        assertTrue(out.contains("[chat] Hologram 1 locked at 5, 1, 5"), out);
        assertTrue(out.contains("X 5 Y 1 Z 5"), "locked: arrows no longer move it: " + out);

        run("key B", "click 183 7", PLACE); // a second hologram, focused, in transform mode
        // Shift+PageUp steps focus back to Hologram 1, and the plain PageDown then lowers that
        // focused hologram from Y 1 to Y 0.
        out = run("key PAGE_UP shift", "key PAGE_DOWN", "look");
        assertTrue(out.contains("[action bar] Focus: Hologram 1 (1/2)"), out);
        assertTrue(out.contains("Hologram 1 (1/2)") && out.contains("X 5 Y 0 Z 5"), "PageDown moves the focused one: " + out);
        // Shift+PageDown steps focus forward; from 2 of 2 it wraps to 1.
        assertTrue(run("key PAGE_DOWN shift").contains("Focus: Hologram 2 (2/2)"));
        assertTrue(run("key PAGE_DOWN shift").contains("Focus: Hologram 1 (1/2)"), "wraps around");

        // ESCAPE leaves transform mode, so UP no longer moves anything and the position stays
        // 5,0,5.
        out = run("key ESCAPE", "key UP", "look");
        assertTrue(out.contains("[chat] Transform mode closed."), out);
        assertTrue(out.contains("X 5 Y 0 Z 5"), out);
    }

    @Test
    @Order(3)
    void livePreviewEnterSendsTheBuildAndBackspaceCancelsIt() {
        String out = run("tp 0.5 1 0.5 0 0", STUDIO, PREVIEW, "key R", "key UP", "key ENTER", "block 4 1 12");
        // rotated 90°: voxel (11,0,11) of a 16-wide canvas lands at offset (4,0,11); UP moved the anchor to 0,1,1
        assertTrue(out.contains("[chat] Built 1 blocks."), out);
        // The block query runs last, so the output ends with the id at 4,1,12.
        assertTrue(out.strip().endsWith("minecraft:stone"), out);

        // BACKSPACE cancels the preview, so the ENTER after it must build nothing and 11,1,11
        // stays air.
        out = run(STUDIO, PREVIEW, "key BACKSPACE", "key ENTER", "block 11 1 11", "look");
        assertTrue(out.contains("[chat] Build preview cancelled."), out);
        assertFalse(out.contains("Built"), out);
        assertTrue(out.contains("minecraft:air"), "a cancelled preview builds nothing");
        assertFalse(out.contains("Build Preview") || out.contains("Hologram ["), "no hologram left on the HUD: " + out);
        // Removes the block built in the first half so later tests find air there.
        run("setblock 4 1 12 air");
    }

    @Test
    @Order(4)
    void hudShowsProgressAndWrongBlocksAndCelebratesOnceAtFullCompletion() {
        // ENTER locks the hologram at anchor 0,1,0, which puts its ghost block at 11,1,11.
        run("tp 0.5 1 0.5 0 0", STUDIO, PLACE, "key ENTER");
        // Ticks run before each look so the HUD reflects the block just set; with nothing built it
        // reads 0/1 at 0%.
        assertTrue(run("tick 6", "look").contains("0/1 (0%) | X 0 Y 1 Z 0, 0°"));
        // Glass where stone belongs counts as a wrong block, not as progress.
        assertTrue(run("setblock 11 1 11 glass", "tick 6", "look").contains("1 wrong blocks"));

        // The correct stone brings progress to 1/1, which gives both the chat message and the
        // on-screen card.
        String out = run("setblock 11 1 11 stone", "tick 6", "look");
        assertTrue(out.contains("[chat] Hologram Hologram 1 is complete!"), out);
        assertTrue(out.contains("Build complete!"), out);
        // Clearing and re-placing the block reaches full completion again, but the celebration
        // must not repeat.
        out = run("setblock 11 1 11 air", "tick 6", "setblock 11 1 11 stone", "tick 6");
        assertFalse(out.contains("is complete!"), "a project celebrates once: " + out);
        // After 100 more ticks the card is gone, while the progress still reads 1/1 (100%).
        out = run("tick 100", "look");
        assertFalse(out.contains("Build complete!"), "the celebration card lasts 100 ticks");
        assertTrue(out.contains("1/1 (100%)"), out);
        run("setblock 11 1 11 air");
    }
}
