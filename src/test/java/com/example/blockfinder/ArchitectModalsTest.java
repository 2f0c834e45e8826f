package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.world.level.block.Blocks;

/**
 * Jobs 23-25: the Architect Studio's palette dock and picker, projects modal and world import
 * modal. Studio layout at 640x360: Files button 110,10, Scan 160,10, Clear 280,10; a pencil click
 * at 335,150 puts a voxel at 7,0,7 of the 16 canvas; dock slot 1 at 41,329, chips from 301,324.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArchitectModalsTest {
    private static final Path PROJECTS = StandInGame.DIR.resolve("config/3d_architect_studio/projects");

    @BeforeAll
    static void savedPalette() throws Exception {
        StandInGame.savedPalettes("{\"Walls\":[\"minecraft:stone\",\"minecraft:cobblestone\",\"minecraft:nope\"]}");
        StandInGame.boot();
    }

    /** The last status bar line a look printed: "... | N blocks | Canvas S". */
    private static String status(String out) {
        String[] lines = out.lines().filter(l -> l.contains("| Canvas ")).toArray(String[]::new);
        return lines[lines.length - 1];
    }

    @Test
    @Order(1)
    void dockPicksSavedAndPresetPalettesChoosesBlockAndWeights() throws Exception {
        String picker = StandInGame.run("key B", "click 41 329", "look");
        assertTrue(picker.contains("Choose a palette for slot 1"), picker);
        assertTrue(picker.contains("[Saved]") && picker.contains(" Walls") && picker.contains("2 blocks"),
                "the unknown id is dropped: " + picker);

        // Pick Walls, choose cobblestone, raise its weight by right click, lower it by the wheel.
        String dock = StandInGame.run("click 227 117", "click 335 335", "click 335 335 right", "look");
        assertTrue(dock.contains("[1] Wal..") && dock.contains("item 39,328 minecraft:cobblestone"), dock);
        assertTrue(dock.contains("339,340 2x"), dock);
        assertEquals(2, WorldEditExporter.getWeight(Blocks.f_50652_));
        StandInGame.run("scroll 335 335 -1", "scroll 335 335 -1");
        assertEquals(1, WorldEditExporter.getWeight(Blocks.f_50652_), "the weight stops at 1");

        // The pencil places the chosen block: save the canvas and read it back.
        StandInGame.run("click 335 150", "click 110 10", "type dock", "key ENTER", "key ESCAPE");
        Path file = PROJECTS.resolve("dock.json");
        String json = Files.readString(file);
        assertTrue(json.contains("\"block\": \"minecraft:cobblestone\"") && json.contains("\"voxelCount\": 1"), json);
        Files.delete(file);

        // Key 2 opens the picker for the empty slot 2; a preset found by the filter fills it.
        String preset = StandInGame.run("key 2", "type modern", "click 300 117", "look");
        assertTrue(preset.contains("[2] Mod..") && preset.contains("item 304,327 minecraft:white_concrete"), preset);
        StandInGame.run("click 280 10", "key ESCAPE");
    }

    @Test
    @Order(2)
    void projectsSaveFilterLoadDeleteAndAutosave() throws Exception {
        String empty = StandInGame.run("key B", "click 335 150", "click 110 10", "key ENTER", "look");
        assertTrue(empty.contains("Enter a name first."), empty);
        String saved = StandInGame.run("type Tower", "key ENTER", "look");
        assertTrue(saved.contains("Saved \"Tower\"") && !saved.contains("Format error"), saved);
        assertTrue(Files.readString(PROJECTS.resolve("Tower.json")).contains("\"voxelCount\": 1"));

        String filtered = StandInGame.run("click 300 122", "type zzz", "look");
        assertTrue(filtered.contains("No saved projects."), filtered);
        filtered = StandInGame.run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type tow", "look");
        assertTrue(filtered.contains("176,140 Tower"), filtered);

        // Closing the studio auto-saves; the modal offers the auto-save back, with its count.
        StandInGame.run("key ESCAPE", "key ESCAPE");
        assertTrue(Files.exists(PROJECTS.resolve("_autosave.json")));
        String offer = StandInGame.run("key B", "click 280 10", "click 110 10", "look");
        assertTrue(offer.contains("Restore auto-save from ") && offer.contains("(1 blocks)")
                && !offer.contains("Format error"), offer);
        assertTrue(status(StandInGame.run("click 300 142", "look")).contains("| 1 blocks |"));

        // Load (the auto-save row pushes the list down to 155).
        String loaded = StandInGame.run("click 280 10", "click 110 10", "click 400 167", "look");
        assertTrue(status(loaded).contains("| 1 blocks |"), loaded);

        // Delete asks once, then deletes.
        String armed = StandInGame.run("click 110 10", "click 445 167", "look");
        assertTrue(armed.contains("Click delete again to confirm."), armed);
        assertTrue(Files.exists(PROJECTS.resolve("Tower.json")));
        String deleted = StandInGame.run("click 445 167", "look");
        assertTrue(deleted.contains("Project deleted.") && deleted.contains("No saved projects."), deleted);
        assertFalse(Files.exists(PROJECTS.resolve("Tower.json")));

        // Periodic auto-save: after 1200 game ticks with the studio open.
        Files.delete(PROJECTS.resolve("_autosave.json"));
        StandInGame.run("key ESCAPE", "tick 1200");
        assertTrue(Files.exists(PROJECTS.resolve("_autosave.json")));

        // A user's project named like the auto-save is listed and has a file of its own.
        String own = StandInGame.run("click 110 10", "type _autosave", "key ENTER", "look");
        assertTrue(own.contains("176,158 _autosave") && !own.contains("No saved projects."), own);
        Files.delete(PROJECTS.resolve("-autosave.json"));
        StandInGame.run("key ESCAPE", "click 280 10", "key ESCAPE");
    }

    @Test
    @Order(3)
    void worldImportIntoCanvasUndoAndSaveScan() throws Exception {
        // Air copied over the canvas with auto-resize off: the canvas keeps its size, undo restores.
        String air = StandInGame.run("tp 0 10 0", "key B", "click 335 150", "click 160 10",
                "click 320 130", "click 250 150", "click 200 198", "click 380 198", "click 200 270", "look");
        assertTrue(air.contains("[action bar] Imported 0 blocks."), air);
        assertTrue(status(air).contains("| 0 blocks | Canvas 16"), air);
        assertTrue(status(StandInGame.run("key Z ctrl", "look")).contains("| 1 blocks |"));

        // Anchor from the looked-at block, size 14 (the canvas is resized), import, undo.
        String imported = StandInGame.run("setblock 20 1 20 minecraft:stone", "setblock 21 2 20 minecraft:cobblestone",
                "aim 20 1 20", "click 160 10", "click 200 130", "look");
        assertTrue(imported.contains("Anchor: X: 20  Y: 1  Z: 20"), imported);
        imported = StandInGame.run("click 250 150", "click 250 150", "click 200 270", "look");
        assertTrue(imported.contains("[action bar] Imported 2 blocks."), imported);
        assertTrue(status(imported).contains("| 2 blocks | Canvas 14"), imported);
        assertTrue(status(StandInGame.run("key Z ctrl", "look")).contains("| 0 blocks |"));

        // Save the scan as a project; an all-air scan saves nothing.
        String scan = StandInGame.run("click 160 10", "click 400 270");
        assertTrue(scan.contains("[chat] Saved project world_capture_") && scan.contains("(2 blocks)."), scan);
        try (Stream<Path> files = Files.list(PROJECTS)) {
            Path file = files.filter(p -> p.getFileName().toString().startsWith("world_capture_")).findFirst().orElseThrow();
            assertTrue(Files.readString(file).contains("\"voxelCount\": 2"));
            Files.delete(file);
        }
        String none = StandInGame.run("click 320 130", "click 400 270", "look");
        assertTrue(none.contains("No blocks to save.") && !none.contains("[chat]"), none);
        StandInGame.run("key ESCAPE", "key ESCAPE", "tp 0.5 1 0.5");
    }
}
