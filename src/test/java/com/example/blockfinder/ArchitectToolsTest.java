package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Direction;

/**
 * Jobs 20 and 21: the Architect Studio's tools, history and view controls, driven by hotkeys,
 * top-bar clicks and clicks in the viewport. At 640x360 the opening camera shows the 16 canvas at
 * 6.25 px a voxel ({@link #at}); top bar: undo 245,11, redo 264,11, clear 282,11, wireframe 339,11,
 * canvas size 372,11, floor Y 400,11, orientation 450,11, brush scope 515,11, colour mode 560,11.
 * Each test starts with the studio open on a cleared canvas and ends by closing it.
 */
class ArchitectToolsTest {
    static final String UNDO = "click 245 11", REDO = "click 264 11", CLEAR = "click 282 11";
    private static final Set<String> MEDIEVAL = Set.of("cobblestone", "stone_bricks", "mossy_stone_bricks",
            "cracked_stone_bricks", "white_wool");

    static String run(String... lines) {
        return StandInGame.run(lines);
    }

    /** The screen point of canvas point x,y,z under the opening camera (yaw -45, pitch 30, pan 0,-15). */
    static String at(double x, double y, double z) {
        double c = Math.sqrt(0.5), rx = (x - z) * c, rz = (x + z - 16) * c;
        return Math.round(335 + 6.25 * rx) + " " + Math.round(152 - 6.25 * (y * Math.sqrt(0.75) - rz / 2));
    }

    /** The last status bar telemetry a look printed: "<hit> | N blocks | Canvas S". */
    static String status(String out) {
        String[] lines = out.lines().filter(l -> l.contains("| Canvas ")).toArray(String[]::new);
        return lines[lines.length - 1];
    }

    /** Closes the studio, which auto-saves a filled canvas, and returns its voxels as "x,y,z=state ...". */
    static String canvas() throws Exception {
        Path save = StandInGame.DIR.resolve("config/3d_architect_studio/projects/_autosave.json");
        Files.deleteIfExists(save);
        assertEquals("none", run("key ESCAPE", "screen").strip(), "Escape closes the studio");
        List<String> cells = new ArrayList<>();
        if (!Files.exists(save)) return "";
        for (JsonElement e : JsonParser.parseString(Files.readString(save)).getAsJsonObject().getAsJsonArray("voxels")) {
            JsonObject v = e.getAsJsonObject();
            cells.add(v.get("x") + "," + v.get("y") + "," + v.get("z") + "=" + v.get("state").getAsString().replace("minecraft:", ""));
        }
        return String.join(" ", cells);
    }

    /** The block ids of the canvas() cells whose x lies in from..to, in listing order. */
    private static List<String> idsInX(String canvas, int from, int to) {
        return Stream.of(canvas.split(" ")).filter(c -> Integer.parseInt(c.split(",")[0]) >= from
                && Integer.parseInt(c.split(",")[0]) <= to).map(c -> c.split("[=\\[]")[1]).toList();
    }

    /** Opens the studio on a cleared canvas (closing it first if a failed test left it open). */
    static void openCleared() {
        if (!run("screen").contains("none")) run("key P", "key ESCAPE");
        run("key B", CLEAR);
    }

    @BeforeEach
    void open() {
        openCleared();
    }

    @Test
    void pencilPlacesByClickAndDragRightClickRemoves() throws Exception {
        assertTrue(status(run("click " + at(3.5, 0, 3.5), "look " + at(3.5, 1, 3.5)))
                .contains("Block 3, 0, 3 (UP) | 1 blocks"));
        // The launcher's drag renders five steps: one cell each here.
        run("drag " + at(5.5, 0, 3.5) + " " + at(10.5, 0, 3.5), "click " + at(3.5, 1, 3.5) + " right");
        assertEquals("5,0,3=stone 6,0,3=stone 7,0,3=stone 8,0,3=stone 9,0,3=stone 10,0,3=stone", canvas());
    }

    @Test
    void undoRedoByButtonsAndKeysClearIsUndoable() throws Exception {
        run("click " + at(3.5, 0, 3.5), "click " + at(4.5, 0, 3.5));
        assertTrue(status(run(UNDO, "look")).contains("| 1 blocks"));
        assertTrue(status(run("key Z ctrl", "look")).contains("| 0 blocks"));
        assertTrue(status(run(REDO, "look")).contains("| 1 blocks"));
        assertTrue(status(run("key Y ctrl", "look")).contains("| 2 blocks"));
        assertTrue(status(run("key Z ctrl", "key Z ctrl shift", "look")).contains("| 2 blocks"));
        // A new stroke drops the redo; clearing the canvas is one undo step.
        run(UNDO, "click " + at(6.5, 0, 3.5), REDO, CLEAR, UNDO);
        assertEquals("3,0,3=stone 6,0,3=stone", canvas());
    }

    @Test
    void brushRepaintsSurfaceThenVolumeAroundTheHitVoxel() throws Exception {
        // A 3x3x3 stone cube, then Medieval Stone (cobblestone first) in slot 2.
        run("key F", "click " + at(3.5, 0, 3.5), "key E", "key E", "click " + at(5.5, 0, 5.5));
        String out = run("key 2", "click 231 117", "key B", "click " + at(4.5, 3, 4.5), "look");
        assertTrue(out.contains("▤ Surface") && out.contains("Brush: left-click to paint"), out);
        String surface = canvas();
        // The sphere of radius 2 around 4,2,4 holds 19 cube cells; the buried centre is left.
        assertEquals(18, idsInX(surface, 0, 15).stream().filter("cobblestone"::equals).count(), surface);
        assertTrue(surface.contains("4,1,4=stone"), surface);
        out = run("key B", "key 2", "click 231 117", "key B", "key B", "look");
        assertTrue(out.contains("🖌 Volume"), out);
        run("click " + at(4.5, 3, 4.5));
        assertTrue(canvas().contains("4,1,4=cobblestone"));
    }

    @Test
    void colourModesRandomGradientNaturalPickFromThePalette() throws Exception {
        run("key 2", "click 231 117", "key F");
        assertTrue(run("key C", "look").contains("🎲 Random"));
        run("click " + at(2.5, 0, 2.5), "click " + at(4.5, 0, 4.5));
        assertTrue(run("key C", "look").contains("🌈 Gradient"));
        // A column the canvas' height: five blocks over sixteen layers, bottom to top.
        run("click " + at(12.5, 0, 2.5));
        for (int i = 0; i < 15; i++) run("key E");
        run("click " + at(12.5, 0, 2.5));
        assertTrue(run("click 560 11 right", "click 560 100", "look").contains("🌿 Natural"), "chosen from the list");
        run("click " + at(9.5, 0, 9.5), "key E", "key E", "click " + at(11.5, 0, 11.5));
        assertTrue(run("key C", "look").contains("🎨 Single"));
        String all = canvas();
        List<String> random = idsInX(all, 2, 4);
        assertTrue(MEDIEVAL.containsAll(random) && random.size() == 9 && Set.copyOf(random).size() > 1, all);
        List<String> column = new ArrayList<>();
        for (int y = 0; y < 16; y++) column.add(List.of("cobblestone", "stone_bricks", "mossy_stone_bricks",
                "cracked_stone_bricks", "white_wool").get(y * 5 / 16));
        assertEquals(column, idsInX(all, 12, 12));
        // 9..11 is one 3x3x3 patch: one palette entry, some cells taking the next one.
        List<String> natural = idsInX(all, 9, 11);
        assertTrue(natural.size() == 27 && MEDIEVAL.containsAll(natural) && Set.copyOf(natural).size() <= 2, all);
    }

    @Test
    void boxAndLineTakeTwoClicksWithQeHeight() throws Exception {
        String out = run("key F", "click " + at(3.5, 0, 3.5), "key E", "scroll 335 200 1 shift", "key Q", "look");
        assertTrue(out.contains("Click the second corner | Height 1") && status(out).contains("| 0 blocks"), out);
        run("click " + at(5.5, 0, 4.5));
        // Right click and Escape drop a pending first corner; Escape then keeps the studio open.
        out = run("click " + at(8.5, 0, 8.5), "click " + at(8.5, 0, 8.5) + " right", "click " + at(9.5, 0, 9.5),
                "key ESCAPE", "look", "screen");
        assertTrue(out.contains("Left-click: use tool") && status(out).contains("| 12 blocks")
                && out.contains("ArchitectStudioScreen"), out);
        run("key L", "click " + at(3.5, 0, 6.5), "key E", "key E", "key E", "click " + at(6.5, 0, 6.5));
        assertEquals("3,0,3=stone 4,0,3=stone 5,0,3=stone 3,1,3=stone 4,1,3=stone 5,1,3=stone "
                + "3,0,4=stone 4,0,4=stone 5,0,4=stone 3,1,4=stone 4,1,4=stone 5,1,4=stone "
                + "3,0,6=stone 4,1,6=stone 5,2,6=stone 6,3,6=stone", canvas());
    }

    @Test
    void extrudeRaisesTheFaceConnectedLayer() throws Exception {
        run("key F", "click " + at(3.5, 0, 3.5), "click " + at(5.5, 0, 3.5), "key P", "click " + at(7.5, 0, 3.5));
        run("key E", "click " + at(4.5, 1, 3.5));
        assertEquals("3,0,3=stone 4,0,3=stone 5,0,3=stone 7,0,3=stone 3,1,3=stone 4,1,3=stone 5,1,3=stone", canvas());
    }

    @Test
    void sprayScattersOnTheFloorAndEraserEmptiesOnlyVoxels() throws Exception {
        run("key S", "click " + at(10.5, 0, 10.5));
        String sprayed = canvas();
        for (String cell : sprayed.split(" ")) {
            String[] xyz = cell.split("=")[0].split(",");
            int dx = Integer.parseInt(xyz[0]) - 10, dz = Integer.parseInt(xyz[2]) - 10;
            assertTrue(xyz[1].equals("0") && dx * dx + dz * dz <= 4, sprayed);
        }
        assertTrue(sprayed.contains("10,0,10=stone"), sprayed);
        int count = sprayed.split(" ").length;
        String out = run("key B", "key X", "click " + at(1.5, 0, 1.5), "click " + at(10.5, 1, 10.5), "look");
        assertTrue(status(out).contains("| " + (count - 1) + " blocks"), out);
        assertTrue(!canvas().contains("10,0,10="));
    }

    @Test
    void canvasSizeWireframeFloorHeightAndOrientation() throws Exception {
        String out = run("click " + at(3.5, 0, 3.5), "click 372 11", "look");
        assertTrue(out.contains("24³") && status(out).contains("| 0 blocks | Canvas 24"), out);
        assertTrue(status(run("click 372 11", "click 372 11", "look")).endsWith("Canvas 16"));
        assertTrue(run("click 339 11", "look").contains("Lines") && run("key O", "look").contains("Smooth"));
        // The floor rises by Page Up or a click, falls by Page Down or a right click, and stays in 0..15.
        assertTrue(run("key PAGE_UP", "click 400 11", "click 400 11 right", "look").contains("Y:1"));
        out = run("click " + at(3.5, 1, 3.5), "look " + at(3.5, 2, 3.5));
        assertTrue(status(out).contains("Block 3, 1, 3 (UP)"), out);
        assertTrue(run("key PAGE_DOWN", "key PAGE_DOWN", "look").contains("Y:0"));
        // R turns the placing orientation clockwise, T (or a right click) flips the half.
        assertTrue(run("key R", "key T", "look").contains("↻ East (Top)"));
        assertTrue(run("click 450 11 right", "click 450 11", "look").contains("↻ South"));
        assertTrue(run("key R", "key R", "look").contains("↻ North"));
        // A vertical facing (setFacing takes any) stays while R turns the rest.
        BlockOrientationManager.getInstance().setFacing(Direction.UP);
        run("key R", "key R", "key R");
        assertEquals(Direction.UP, BlockOrientationManager.getInstance().getFacing());
        BlockOrientationManager.getInstance().setFacing(Direction.NORTH);
        assertEquals("3,1,3=stone", canvas());
    }

    @Test
    void cameraOrbitPanZoomAndMiddleClickEyedropper() throws Exception {
        run("click " + at(3.5, 0, 3.5));
        assertTrue(status(run("look 335 132")).contains("Block 3, 0, 3"));
        // Right-drag 120 px turns 90° (the voxel stays); middle-drag pans one pixel per pixel.
        assertTrue(status(run("drag 300 200 420 200 right", "look 335 132")).contains("Ground 12, 3 | 1 blocks"));
        assertTrue(status(run("drag 300 200 350 220 middle", "look 385 152")).contains("Ground 12, 3"));
        run("key ESCAPE", "key B");
        assertTrue(status(run("scroll 335 200 1", "scroll 335 200 1", "scroll 335 200 1", "look 335 132"))
                .contains("Ground 4, 4"));
        // A middle click on a voxel puts its block in the active dock slot.
        assertTrue(!run("key ESCAPE", "key B", "look").contains("minecraft:stone"));
        run("click 335 127 middle");
        assertTrue(run("look").contains("item 304,327 minecraft:stone"));
        canvas();
    }
}
