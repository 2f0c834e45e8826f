/*
 * Checks the mod's key bindings with no screen open by scripting key presses and reading screen
 * names, chat lines and drawn item icons from the output. colouredBlocks first gives textures to
 * three vanilla blocks and to thirteen registered t:b blocks, then ticks once so their colours
 * exist before any test runs. The tests run in a fixed order on shared game state, so the palette
 * filled by the H test stays filled afterwards.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraftforge.registries.ForgeRegistries;

/** Jobs 2-5: the mod's keys in game, with no screen open. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InGameKeysTest {

    @BeforeAll
    static void colouredBlocks() {
        // Cobblestone's colour 0x787878 is close to stone's 0x808080, and oak planks is far from
        // both, which fixes the order of the eyedropper's similar-blocks row.
        StandInGame.texture("minecraft:stone", 0x808080);
        StandInGame.texture("minecraft:cobblestone", 0x787878);
        StandInGame.texture("minecraft:oak_planks", 0xA08250);
        StringBuilder register = new StringBuilder("register");
        for (int i = 1; i <= 13; i++) {
            // Each t:b block gets its own colour, with the red channel rising by 0x0A per index:
            // b1 is 0x2AC020 and b13 is 0xA2C020.
            StandInGame.texture("t:b" + i, 0x20C020 + i * 0x0A0000);
            register.append(" t:b").append(i);
        }
        // One register line adds all thirteen ids, and the tick after it lets the colour cache
        // include them.
        StandInGame.run(register.toString(), "tick");
    }

    /** The item icons a look printed on one row (y), left to right. */
    private static List<String> itemsAt(String look, int y) {
        List<String> ids = new ArrayList<>();
        // Only icons whose y equals the requested row match, and they are collected in printed
        // order.
        Matcher m = Pattern.compile("item \\d+," + y + " (\\S+)").matcher(look);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    @Test
    @Order(1)
    void cOpensPaletteStudioAndBOpensArchitectStudio() {
        String out = StandInGame.run("key C", "screen", "key ESCAPE", "key B", "screen", "key ESCAPE", "screen");
        // Each screen query prints on its own line, so the final none shows that ESCAPE closed the
        // Architect Studio.
        assertTrue(out.contains("BlockFinderScreen\nArchitectStudioScreen\nnone"), out);
    }

    @Test
    @Order(2)
    void eyedropperOpensTheStudioOnTheTargetedBlockWithItsHarmony() {
        // Aiming at air, V picks nothing: there is no chat line and no screen opens.
        String air = StandInGame.run("aim 5 1 5", "key V", "screen");
        assertFalse(air.contains("[chat]"), "air is not picked");
        assertTrue(air.contains("none"), air);

        String out = StandInGame.run("setblock 2 1 2 minecraft:stone", "aim 2 1 2", "key V", "screen", "look");
        // The screen is closed before the asserts, so a failure does not leave it open for the
        // next test.
        StandInGame.run("key ESCAPE");
        assertTrue(out.contains("[chat] Picked "), out);
        assertTrue(out.contains("BlockFinderScreen"), out);
        assertTrue(out.contains("item 216,52 minecraft:stone"), "the target is the picked block\n" + out);
        // Stone matches its own colour exactly and cobblestone differs by 8 per channel, so these
        // two lead the row at y 48.
        List<String> similar = itemsAt(out, 48);
        assertEquals(List.of("minecraft:stone", "minecraft:cobblestone"), similar.subList(0, 2), out);
    }

    @Test
    @Order(3)
    void hTogglesTheHudWhichDrawsTheFirstTwelveBlocks() {
        List<String> clicks = new ArrayList<>(List.of("key C"));
        // Clicks a six-column grid with an 18-pixel step starting at 10,64: i=5 lands at 100,64,
        // i=6 wraps to 10,82 and i=12 lands at 10,100, so 13 clicks add 13 blocks.
        for (int i = 0; i < 13; i++) clicks.add("click " + (10 + i % 6 * 18) + " " + (64 + i / 6 * 18));
        clicks.add("key ESCAPE");
        StandInGame.run(clicks.toArray(String[]::new));
        assertEquals(13, PaletteManager.activePalette.size());

        String on = StandInGame.run("key H", "look");
        assertTrue(on.contains("[chat] Palette HUD shown"), on);
        // Only the first twelve of the thirteen blocks are drawn on the HUD row at y 315, in
        // palette order.
        List<String> expected = PaletteManager.activePalette.subList(0, 12).stream()
                .map(b -> ForgeRegistries.BLOCKS.getKey(b).toString()).toList();
        assertEquals(expected, itemsAt(on, 315), on);

        String off = StandInGame.run("key H", "look");
        assertTrue(off.contains("[chat] Palette HUD hidden"), off);
        // Once hidden, the HUD draws no item icons at all.
        assertFalse(off.contains("item "), off);
    }

    @Test
    @Order(4)
    void kShowsHidesJCyclesModeGTogglesTransform() {
        // A new hologram starts with transform mode on, which is why the first G turns it off.
        String placed = StandInGame.run("key B", "click 335 180", "click 183 7", "click 300 279", "key ESCAPE");
        assertTrue(placed.contains("[chat] Hologram Hologram 1 placed."), placed);

        String out = StandInGame.run("key G", "key K", "key G", "key K", "key J", "key J", "key G");
        // Seven keys give six chat lines because G is silent while the hologram is hidden;
        // substring(7) strips the "[chat] " prefix.
        assertEquals(List.of("Transform mode off", "Hologram hidden", "Hologram shown", "Hologram mode: Opaque",
                "Hologram mode: Translucent", "Transform mode on: arrows move, R rotates, Enter locks"),
                out.lines().filter(l -> l.startsWith("[chat] ")).map(l -> l.substring(7)).toList(),
                "G does nothing while the hologram is hidden\n" + out);
    }
}
