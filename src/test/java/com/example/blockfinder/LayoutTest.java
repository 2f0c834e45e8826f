/*
 * Checks the studio's layout design mode through scripted input and the saved
 * config/blockfinder_layout.json. Dragging moves the search panel together with its widgets, and
 * the corner handle resizes it down to a minimum size. Each release writes the file, a newly
 * opened screen reads it back, and reset empties it.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Job 18 (issue 6): the settings modal's design mode moves and resizes the studio's panels. */
class LayoutTest {
    static final Path FILE = StandInGame.DIR.resolve("config/blockfinder_layout.json");

    static JsonObject panel1() throws Exception {
        // The file is read fresh on each call, so the result reflects the most recent release.
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().getAsJsonObject("panel1");
    }

    @Test
    void designModeDragsAndResizesPanelsSavesLoadsAndResets() throws Exception {
        String look = StandInGame.run("key C", "click 600 12", "click 320 180", "look");
        assertTrue(look.contains("text 11,32 Search Panel") && look.contains("LAYOUT EDITING"), look);

        // A drag of 30 right and 20 down moves the title from 11,32 to 41,52; the title is drawn 5
        // right of and 4 below the panel corner, so the saved corner is 36,48.
        look = StandInGame.run("drag 60 100 90 120", "look");
        assertTrue(look.contains("text 41,52 Search Panel") && look.contains("text 42,45 Search"), "the panel and its widgets move");
        assertEquals(36, panel1().get("x").getAsInt(), "saved on release");
        assertEquals(48, panel1().get("y").getAsInt());

        // Dragging the handle far inward clamps the panel at 50 wide and 30 high.
        StandInGame.run("drag 155 316 40 50"); // the corner handle: never smaller than 50x30
        assertEquals(50, panel1().get("w").getAsInt());
        assertEquals(30, panel1().get("h").getAsInt());

        StandInGame.run("key ESCAPE");
        // The replace depends on the file containing exactly "x": 36. Raising x to 100 shifts the
        // title to 105 and the search widget from 42 to 106.
        Files.writeString(FILE, Files.readString(FILE).replace("\"x\": 36", "\"x\": 100"));
        assertTrue(StandInGame.run("key C", "look").contains("text 105,52 Search Panel"), "a new screen loads the saved layout");

        look = StandInGame.run("click 532 12", "look"); // Done
        assertFalse(look.contains("LAYOUT EDITING"));
        assertTrue(look.contains("text 106,45 Search"), "the layout stays");

        look = StandInGame.run("click 600 12", "click 320 180", "click 600 12", "click 320 200", "look");
        assertTrue(look.contains("text 11,32 Search Panel"), "reset brings the defaults back");
        // After a reset the file holds only an empty object.
        assertEquals("{}", Files.readString(FILE).trim());
        StandInGame.run("click 320 180", "key ESCAPE");
    }
}
