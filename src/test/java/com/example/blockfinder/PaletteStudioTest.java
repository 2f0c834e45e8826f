/*
 * Drives the block finder's palette screen through StandInGame command lines and checks what
 * "look" prints: each drawn icon appears as "item x,y id" and each label as "text x,y string". The
 * items helper filters those icons by screen rectangle, and the click helper turns an icon's
 * position into a click command. The game and its config folder live for the whole class, so the
 * tests clear what they add to the strip or blacklist before ending. Closing every screen after
 * each test starts the next one from no open screen.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

/** Jobs 9-13: the Palette Studio's editor, colour target, gradient, filters and active palette strip. */
class PaletteStudioTest {
    /**
     * Inclusive {x0, y0, x1, y1} rectangles compared against an icon's drawn top-left corner. Each
     * one is only meaningful while the view that draws there is open.
     */
    static final int[] SEARCH = {0, 60, 130, 300}, SUGGESTIONS = {243, 45, 640, 300}, STRIP = {0, 330, 640, 340},
            WAYPOINTS = {135, 30, 240, 80}, PATH = {250, 38, 640, 300};

    @BeforeAll
    static void blocks() {
        // The colours set the nearest-colour orders asserted below. For example, 0x80, 0xA0, 0xC0
        // and 0xF0 greys put polished_andesite and smooth_quartz between stone and white_wool.
        // Map.of iteration order is unspecified, but only the files it writes matter.
        Map.of("stone", 0x808080, "oak_planks", 0xA0804F, "oak_log", 0x6B5130, "red_stained_glass", 0xC03030,
                "cyan_stained_glass", 0x30A0A0, "white_wool", 0xF0F0F0, "polished_andesite", 0xA0A0A0,
                "smooth_quartz", 0xC0C0C0).forEach((id, rgb) -> StandInGame.texture("minecraft:" + id, rgb));
        StringBuilder register = new StringBuilder("register");
        for (int i = 0; i < 29; i++) {
            // %02d keeps the ids b00 to b28 sorting in numeric order. The colour has only a blue
            // channel, rising from 0xC0 (192) at i = 0 to 0xF8 (248) at i = 28, so all 29 blocks
            // are blues.
            StandInGame.texture(String.format("pg:b%02d", i), 0xC0 + 2 * i);
            register.append(String.format(" pg:b%02d", i));
        }
        // One run call sends the single register line naming all 29 ids, followed by a tick.
        StandInGame.run(register.toString(), "tick");
    }

    @AfterEach
    void closeScreen() {
        // Nested screens may need more than one Escape, and the cap of three keeps a screen that
        // never reports "none" from looping forever.
        for (int i = 0; i < 3 && !StandInGame.run("screen").contains("none"); i++) StandInGame.run("key ESCAPE");
    }

    /** The item ids drawn inside {x0, y0, x1, y1} by a look, in drawing order. */
    static List<String> items(String look, int[] r) {
        List<String> ids = new ArrayList<>();
        // The id is \S+, so it ends at the first whitespace. Every match in the output is checked,
        // including icons outside the region.
        Matcher m = Pattern.compile("item (\\d+),(\\d+) (\\S+)").matcher(look);
        while (m.find()) {
            int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
            // The bounds are inclusive. For example, "item 10,70 minecraft:stone" lies inside
            // SEARCH {0, 60, 130, 300}.
            if (x >= r[0] && y >= r[1] && x <= r[2] && y <= r[3]) ids.add(m.group(3));
        }
        return ids;
    }

    /** A click on the first icon of that id inside the region. */
    static String click(String look, int[] r, String id, String... how) {
        // The quoted id must be followed by a newline, so "minecraft:stone" does not match
        // "minecraft:stone_bricks".
        Matcher m = Pattern.compile("item (\\d+),(\\d+) " + Pattern.quote(id) + "\n").matcher(look);
        while (m.find()) {
            int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
            // The click lands 8 right and 8 down from the icon's drawn corner. With no modifiers,
            // String.join gives "", so the command ends in a space: an icon at 10,70 gives "click
            // 18 78 ".
            if (x >= r[0] && y >= r[1] && x <= r[2] && y <= r[3]) return "click " + (x + 8) + " " + (y + 8) + " " + String.join(" ", how);
        }
        // Failing with the whole look shows which icons were drawn.
        throw new AssertionError(id + " not drawn in the region:\n" + look);
    }

    static String mc(String path) {
        return "minecraft:" + path;
    }

    @Test
    void editorSearchesAddsTargetsBlacklistsAndOpensJei() throws Exception {
        // The result is sorted because only the set of glass blocks is asserted, not their drawing
        // order.
        String look = StandInGame.run("key C", "click 20 45", "type glass", "look");
        assertEquals(List.of(mc("cyan_stained_glass"), mc("red_stained_glass")), items(look, SEARCH).stream().sorted().toList());

        // All three clicks are built from the same look, so they rely on the search results
        // staying in place between clicks.
        look = StandInGame.run(click(look, SEARCH, mc("red_stained_glass")), click(look, SEARCH, mc("red_stained_glass")),
                click(look, SEARCH, mc("cyan_stained_glass"), "right"), "look");
        // Clicking red twice still leaves one strip entry, so adding a block already in the
        // palette does nothing.
        assertEquals(List.of(mc("red_stained_glass")), items(look, STRIP), "added once");
        // The right-click made cyan the target, which is drawn in this small box and ranked first
        // among the suggestions.
        assertEquals(List.of(mc("cyan_stained_glass")), items(look, new int[] {200, 45, 240, 60}), "the target");
        assertEquals(mc("cyan_stained_glass"), items(look, SUGGESTIONS).get(0));

        String red = click(look, SEARCH, mc("red_stained_glass"));
        assertTrue(StandInGame.run(red + " middle").contains("[jei] recipes for minecraft:red_stained_glass"));
        // substring(6) strips "click " and keeps "x y ", so the look is taken at that icon's
        // position before U and then R print uses and recipes in that order.
        String keys = StandInGame.run("look " + red.substring(6), "key U", "key R");
        assertTrue(keys.contains("[jei] uses of minecraft:red_stained_glass\n[jei] recipes for minecraft:red_stained_glass"), keys);

        // A shift-click removes red from the search and the suggestions and writes it to the
        // blacklist file.
        look = StandInGame.run(red + " shift", "look");
        assertFalse(items(look, SEARCH).contains(mc("red_stained_glass")));
        assertFalse(items(look, SUGGESTIONS).contains(mc("red_stained_glass")));
        assertTrue(Files.readString(StandInGame.DIR.resolve("config/blockfinder_blacklist.json")).contains("red_stained_glass"));
        // Cleanup, backed by other tests here: 150,312 empties the strip, and 140,10 followed by
        // 40,330 clears the blacklist.
        StandInGame.run("click 150 312", "click 140 10", "click 40 330");
    }

    @Test
    void colourTargetFromHexAndPickerAndHarmonyFillsSuggestions() {
        // END and six backspaces empty a field of up to six characters before the hex value is
        // typed.
        String look = StandInGame.run("key C", "click 150 40", "click 150 66", "key END", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 0000FF", "look");
        assertTrue(look.contains("Target: Color"));
        // twelve pg blues are nearest to pure blue; triadic then takes the nearest to red before more blues
        assertTrue(items(look, SUGGESTIONS).subList(0, 13).stream().allMatch(id -> id.startsWith("pg:")));
        look = StandInGame.run("click 150 95", "click 300 190", "look");
        assertTrue(look.contains("text 248,35 Triadic"), look);
        List<String> triadic = items(look, SUGGESTIONS);
        assertTrue(triadic.subList(0, 12).stream().allMatch(id -> id.startsWith("pg:")));
        assertEquals(mc("red_stained_glass"), triadic.get(12));

        look = StandInGame.run("click 210 65", "click 135 95", "look"); // the picker: hue to 0
        // Hue 0 at full colour shows #FF0000, and 0xC03030 red glass is then the nearest block.
        assertTrue(look.contains(" #FF0000\n"), look);
        assertEquals(mc("red_stained_glass"), items(look, SUGGESTIONS).get(0));
        // The drag moves left along one row. 0x7E is 126, and 126/255 is about 0.49.
        assertTrue(StandInGame.run("drag 230 141 182 141", "look").contains(" #7E0000\n"), "brightness to about half");
    }

    @Test
    void gradientWaypointsStepsAndPath() {
        String look = StandInGame.run("key C", "click 80 10", "look");
        // Both clicks come from one look, and the waypoints keep their click order.
        look = StandInGame.run(click(look, SEARCH, mc("stone")), click(look, SEARCH, mc("white_wool")), "look");
        assertEquals(List.of(mc("stone"), mc("white_wool")), items(look, WAYPOINTS));
        // The path between 0x808080 and 0xF0F0F0 picks up the greys between them, 0xA0A0A0 and
        // 0xC0C0C0.
        assertEquals(List.of(mc("stone"), mc("polished_andesite"), mc("smooth_quartz"), mc("white_wool")), items(look, PATH));

        look = StandInGame.run("click 150 70", "click 150 70", "click 150 70", "look");
        assertTrue(look.contains("Steps: 1"), "steps stop at 1");
        // With one step, the single inner block is the one nearest the midpoint grey (0x80 + 0xF0)
        // / 2 = 0xB8 = 184. Smooth_quartz at 192 is 8 away, while andesite at 160 is 24 away.
        assertEquals(List.of(mc("stone"), mc("smooth_quartz"), mc("white_wool")), items(look, PATH));

        // The click at 166,46 removes the second waypoint, white_wool.
        look = StandInGame.run("click 166 46", "look");
        assertEquals(List.of(mc("stone")), items(look, WAYPOINTS), "a click removes a waypoint");
        assertEquals(List.of(), items(look, PATH), "one waypoint makes no path");
        String stone = click(look, SEARCH, mc("stone"));
        // Ten more stone clicks on top of the one left would make eleven, but the count below
        // shows ten.
        for (int i = 0; i < 10; i++) StandInGame.run(stone);
        assertEquals(10, items(StandInGame.run("look"), new int[] {135, 30, 240, 60}).size(), "at most 10 waypoints");
    }

    @Test
    void filtersShapeSearchSuggestionsAndGradients() {
        // The click at 140,10 opens the view that draws the filter states and "Clear Blacklist".
        String look = StandInGame.run("key C", "click 140 10", "click 40 72", "look");
        assertTrue(look.contains("Wood: Include"));
        look = StandInGame.run("click 20 10", "look");
        // With Wood set to Include, only the two oak blocks pass out of every block, the pg blues
        // among them.
        assertEquals(List.of(mc("oak_log"), mc("oak_planks")), items(look, SEARCH).stream().sorted().toList());

        // One more click moves Wood from Include to Exclude, and Stone takes two clicks from its
        // starting state to reach Exclude.
        look = StandInGame.run("click 140 10", "click 40 72", "click 40 96", "click 40 96", "look");
        assertTrue(look.contains("Wood: Exclude") && look.contains("Stone: Exclude"), look);
        look = StandInGame.run("click 20 10", "look");
        for (String id : List.of("oak_log", "oak_planks", "stone", "smooth_quartz")) {
            // Excluding Stone also removes smooth_quartz, and each block is checked in both the
            // search results and the suggestions.
            assertFalse(items(look, SEARCH).contains(mc(id)) || items(look, SUGGESTIONS).contains(mc(id)), id);
        }
        assertTrue(items(look, SEARCH).contains(mc("white_wool")));

        // stone and wool become waypoints before Stone is excluded: the path then skips the stone greys
        look = StandInGame.run("click 140 10", "click 40 96", "click 40 72", "click 80 10", "look");
        // The waypoints are added while Stone is not excluded, then the two 40,96 clicks set Stone
        // to Exclude again before the gradient view is reopened.
        look = StandInGame.run(click(look, SEARCH, mc("stone")), click(look, SEARCH, mc("white_wool")),
                "click 150 70", "click 150 70", "click 140 10", "click 40 96", "click 40 96", "click 80 10", "click 150 93", "look");
        // The two waypoints stay, but no stone-group grey is placed between them.
        assertEquals(List.of(mc("stone"), mc("white_wool")), items(look, PATH));

        look = StandInGame.run("click 140 10", "click 40 96", "click 30 45", "click 250 90", "type pg", "look");
        // The modal's search for "pg" lists the pg mod as "[V] pg" and hides every line that ends
        // in "] minecraft".
        assertTrue(look.contains("[V] pg") && !look.contains("] minecraft\n"), "the modal's search: " + look);
        look = StandInGame.run("click 250 110", "key ESCAPE", "look");
        // Unticking pg, the one entry the modal then lists, leaves one of the two mods selected.
        assertTrue(look.contains("Mods: 1 of 2"), look);
        assertTrue(items(StandInGame.run("click 20 10", "look"), SEARCH).stream().noneMatch(id -> id.startsWith("pg:")));
        look = StandInGame.run("click 140 10", "click 30 45", "click 280 285", "click 400 285", "click 20 10", "look");
        // With neither mod selected, every block is filtered out.
        assertEquals(List.of(), items(look, SEARCH), "no mod selected, nothing passes");
        look = StandInGame.run("click 140 10", "click 200 45", "click 20 10", "look");
        // More than 30 results means the mod filter no longer hides the pg blocks.
        assertTrue(items(look, SEARCH).size() > 30);

        look = StandInGame.run(click(look, SEARCH, mc("stone"), "shift"), "click 140 10", "look");
        // The shift-click blacklists stone, and the count in the button label rises to 1.
        assertTrue(look.contains("Clear Blacklist (1)"));
        look = StandInGame.run("click 40 330", "look");
        assertTrue(look.contains("Clear Blacklist (0)"));
        assertTrue(items(StandInGame.run("click 20 10", "look"), SEARCH).contains(mc("stone")));
    }

    @Test
    void activePaletteStripPagesRemovesSavesCopiesAndClears() throws Exception {
        // Typing "pg" lists all 29 registered pg blocks.
        String look = StandInGame.run("key C", "click 20 45", "type pg", "look");
        List<String> adds = new ArrayList<>();
        // Every click is built from one look before any is sent, so the coordinates all refer to
        // the same search layout.
        for (String id : items(look, SEARCH)) adds.add(click(look, SEARCH, id));
        assertEquals(29, adds.size());
        StandInGame.run(adds.toArray(String[]::new));
        look = StandInGame.run("look");
        // 29 blocks fill one page of 28 plus one, and the strip opens on the last page holding
        // that single block.
        assertEquals(1, items(look, STRIP).size(), "the strip shows the last page");
        assertTrue(look.contains("[<]") && look.contains("[>]"));
        assertEquals(28, items(StandInGame.run("click 600 340", "look"), STRIP).size());
        // Scrolling by -1 over the strip moves back to the one-block page.
        assertEquals(1, items(StandInGame.run("scroll 300 340 -1", "look"), STRIP).size());

        // From the 28-block page, the click at 88,342 removes one block, leaving 28 in all on a
        // single page.
        look = StandInGame.run("click 600 340", "click 88 342", "look");
        assertEquals(28, items(look, STRIP).size());
        assertFalse(look.contains("[<]"), "one page left");
        List<String> kept = items(look, STRIP);

        // END followed by 11 backspaces empties a name of up to 11 characters.
        StandInGame.run("click 50 312", "key END");
        for (int i = 0; i < 11; i++) StandInGame.run("key BACKSPACE");
        // The click at 100,312 saves under "Blues", and 200,312 prints the strip ids joined by ",
        // " as the clipboard.
        String out = StandInGame.run("type Blues", "click 100 312", "click 200 312");
        assertTrue(out.contains("[clipboard] " + String.join(", ", kept) + "\n"), out);
        // The palettes file maps each name to its id list. Gson reads that list as a List, so it
        // compares equal to kept.
        Map<?, ?> saved = new Gson().fromJson(Files.readString(StandInGame.DIR.resolve("config/blockfinder_palettes.json")), Map.class);
        assertEquals(kept, saved.get("Blues"));

        // The click at 150,312 leaves the strip empty.
        assertEquals(List.of(), items(StandInGame.run("click 150 312", "look"), STRIP));
    }
}
