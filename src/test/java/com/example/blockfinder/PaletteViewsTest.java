/*
 * Covers the saved-palette, preset and help views, and checks that palettes and the blacklist
 * survive a reload from the config folder. It reuses PaletteStudioTest's regions and helpers,
 * adding clickText for buttons placed at fixed offsets from a label, and savePalette to fill and
 * name the active palette. Only three block textures are written here, so searches and palettes
 * draw from stone, oak_planks and white_wool. A restart is imitated by emptying PaletteManager's
 * maps and calling loadPalettes directly.
 */
package com.example.blockfinder;

import static com.example.blockfinder.PaletteStudioTest.SEARCH;
import static com.example.blockfinder.PaletteStudioTest.STRIP;
import static com.example.blockfinder.PaletteStudioTest.click;
import static com.example.blockfinder.PaletteStudioTest.items;
import static com.example.blockfinder.PaletteStudioTest.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 14, 15 and 19: the saved, preset and help views; and palettes and blacklist kept in the config folder. */
class PaletteViewsTest {
    /**
     * The saved-palettes file, rewritten directly in the last test to check how loading handles
     * odd contents.
     */
    static final Path PALETTES = StandInGame.DIR.resolve("config/blockfinder_palettes.json");

    @BeforeAll
    static void blocks() {
        StandInGame.texture("minecraft:stone", 0x808080);
        StandInGame.texture("minecraft:oak_planks", 0xA0804F);
        StandInGame.texture("minecraft:white_wool", 0xF0F0F0);
        StandInGame.run("tick");
    }

    @AfterEach
    void closeScreen() {
        // Escape is pressed up to three times, stopping once "screen" reports "none".
        for (int i = 0; i < 3 && !StandInGame.run("screen").contains("none"); i++) StandInGame.run("key ESCAPE");
    }

    /** A click at dx, dy from where that text is drawn. */
    static String clickText(String look, String text, int dx, int dy) {
        // The label must end its line, so "Pair" does not match a longer label, and only the first
        // match is used.
        Matcher m = Pattern.compile("text (\\d+),(\\d+) " + Pattern.quote(text) + "\n").matcher(look);
        if (!m.find()) throw new AssertionError(text + " not drawn:\n" + look);
        // For example, a label at 20,60 with dx 240 and dy 3 gives "click 260 63".
        return "click " + (Integer.parseInt(m.group(1)) + dx) + " " + (Integer.parseInt(m.group(2)) + dy);
    }

    /** Adds the blocks from the editor's search and saves the active palette under that name. */
    static void savePalette(String name, String... ids) {
        // One look is taken before any add, so every click uses the same search layout.
        String look = StandInGame.run("look");
        for (String id : ids) StandInGame.run(click(look, SEARCH, id));
        StandInGame.run("click 50 312", "key END");
        for (int i = 0; i < 11; i++) StandInGame.run("key BACKSPACE");
        // After saving with 100,312, the click at 150,312 empties the strip so that later steps
        // start from an empty active palette.
        StandInGame.run("type " + name, "click 100 312", "click 150 312");
    }

    @Test
    void savedPaletteCardCopiesEditsIntoActiveAndDeletes() throws Exception {
        StandInGame.run("key C");
        savePalette("Pair", mc("stone"), mc("white_wool"));
        // In the saved view, a card's block icons are drawn in the band y 50 to 80.
        String look = StandInGame.run("click 200 10", "look");
        assertEquals(List.of(mc("stone"), mc("white_wool")), items(look, new int[] {0, 50, 640, 80}));

        // The button 240 right of the name prints the palette's ids as the clipboard.
        String out = StandInGame.run(clickText(look, "Pair", 240, 3));
        assertTrue(out.contains("[clipboard] minecraft:stone, minecraft:white_wool\n"), out);
        // Reusing the earlier look works because the clipboard click does not change the layout;
        // 190 right of the name opens the editor with the palette in the strip.
        look = StandInGame.run(clickText(look, "Pair", 190, 3), "look");
        assertTrue(look.contains("Target: Block"), "edit opens the editor");
        assertEquals(List.of(mc("stone"), mc("white_wool")), items(look, STRIP));

        look = StandInGame.run("click 150 312", "click 200 10", "look");
        // The button 280 right of the name deletes the palette from both the view and the file.
        look = StandInGame.run(clickText(look, "Pair", 280, 3), "look");
        assertFalse(look.contains(" Pair\n"));
        assertFalse(Files.readString(PALETTES).contains("Pair"));
    }

    @Test
    void presetLoadReplacesTheActivePaletteWithItsKnownBlocks() {
        String look = StandInGame.run("key C", "look");
        // Oak_planks is added before loading, so its absence below shows that load replaces the
        // strip rather than adding to it.
        look = StandInGame.run(click(look, SEARCH, mc("oak_planks")), "click 260 10", "look");
        look = StandInGame.run(clickText(look, "Medieval Stone", 260, 2), "look");
        assertTrue(look.contains("Target: Block"), "load opens the editor");
        assertEquals(List.of(mc("cobblestone"), mc("stone_bricks"), mc("mossy_stone_bricks"), mc("cracked_stone_bricks"),
                mc("white_wool")), items(look, STRIP), "the ids this game knows, in order, and nothing else");
        StandInGame.run("click 150 312");
    }

    @Test
    void helpViewAndBack() {
        String look = StandInGame.run("key C", "click 620 10", "look");
        // "Help" drawn at 16,25 plus the two section labels mark the help view.
        assertTrue(look.contains("text 16,25 Help\n") && look.contains(" Controls\n") && look.contains(" Modes\n"), look);
        assertFalse(look.contains(" Editor\n"), "no tabs in help");
        // Clicking 20,10 from help returns to the editor.
        assertTrue(StandInGame.run("click 20 10", "look").contains("Target: Block"));
    }

    @Test
    void palettesAndBlacklistAreSavedToAndLoadedFromTheConfigFolder() throws Exception {
        String look = StandInGame.run("key C", "look");
        savePalette("Kept", mc("oak_planks"));
        // The blacklist is written as soon as the shift-click is made, without waiting for a save.
        StandInGame.run(click(look, SEARCH, mc("stone"), "shift"), "key ESCAPE");
        assertTrue(Files.readString(StandInGame.DIR.resolve("config/blockfinder_blacklist.json")).contains("\"minecraft:stone\""));

        // a restart: empty memory, then what client setup calls
        PaletteManager.savedPalettes = new HashMap<>();
        // Only memory is cleared; both config files stay on disk.
        PaletteManager.blacklist.clear();
        // Loading restores the blacklist too, as the stone checks below show.
        PaletteManager.loadPalettes();
        look = StandInGame.run("key C", "look");
        assertFalse(items(look, SEARCH).contains(mc("stone")), "still blacklisted");
        assertTrue(StandInGame.run("click 140 10", "look").contains("Clear Blacklist (1)"));
        // The blacklist is cleared so that stone can appear in the later palette.
        look = StandInGame.run("click 40 330", "click 200 10", "look");
        assertTrue(look.contains(" Kept\n"));
        assertEquals(List.of(mc("oak_planks")), items(look, new int[] {0, 50, 640, 80}));

        Files.writeString(PALETTES, "{\"Old\":[\"minecraft:stone\",\"gone:block\"]}");
        // Reloading replaces the in-memory palettes, so "Kept", which is no longer in the file,
        // disappears.
        PaletteManager.loadPalettes();
        look = StandInGame.run("click 20 10", "click 200 10", "look");
        assertFalse(look.contains(" Kept\n"));
        // Edit, copy, then clear: the clipboard lists only stone, so "gone:block" was dropped
        // while loading.
        String out = StandInGame.run(clickText(look, "Old", 190, 3), "click 200 312", "click 150 312");
        assertTrue(out.contains("[clipboard] minecraft:stone\n"), "an unknown id is skipped: " + out);

        Files.writeString(PALETTES, "");
        // An empty file loads as no palettes, and later commands print no "[error]".
        PaletteManager.loadPalettes();
        assertFalse(StandInGame.run("click 200 10", "look").contains(" Old\n"), "an empty file holds no palettes");

        // A file that does not read is kept aside, not written over by the next save.
        Files.writeString(PALETTES, "{\"Old\":[");
        PaletteManager.loadPalettes();
        // Saving after a failed read first keeps the unreadable text in a .bak file beside the
        // palettes file.
        PaletteManager.saveActivePalette("New");
        assertEquals("{\"Old\":[", Files.readString(PALETTES.resolveSibling("blockfinder_palettes.json.bak")));
    }
}
