/*
 * Drives the Palette Studio's WorldEdit command builder, wall preview and settings modal by
 * clicking drawn labels. Results are read back from chat, the clipboard, config files and static
 * state in PaletteManager and WallSimulator. clickOn finds a label in the look output and clicks
 * it, rustic loads a known three-block palette, and clipboard returns what the last copy stored.
 * The tests run in a fixed order and share that static state, so each one presses ESCAPE until no
 * screen is left open.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.example.blockfinder.simulator.WallSimulator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.block.Blocks;

/**
 * Jobs 16-18: the Palette Studio's WorldEdit, wall preview and settings modals. The palette is the
 * Rustic preset, which in the stand-in holds oak log, oak planks and cobblestone. The two 360x265
 * modals sit at 140,47.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaletteModalsTest {
    /**
     * Lists the Rustic palette as namespaced ids in palette order; with commas replaced by ", " it
     * is also the text that Copy produces.
     */
    static final String RUSTIC = "minecraft:oak_log,minecraft:oak_planks,minecraft:cobblestone";

    @BeforeAll
    static void textures() {
        // The three colours differ clearly in brightness, which is what the gradient wall arranges
        // from top to bottom.
        StandInGame.texture("minecraft:oak_log", 0x302010);
        StandInGame.texture("minecraft:cobblestone", 0x808080);
        StandInGame.texture("minecraft:oak_planks", 0xE0D0B0);
        // The tick builds the colour cache from these textures.
        StandInGame.run("tick");
    }

    /** Clicks the last drawn text equal to label (modals draw last), as a person clicks a button. */
    static String clickOn(String label) {
        // Lines are read as "text x,y label", split with a limit of 3 so labels containing spaces
        // stay whole. The last match wins because modals are drawn after the screen behind them.
        String look = StandInGame.run("look");
        String at = null;
        for (String line : look.split("\n")) {
            String[] p = line.trim().split(" ", 3);
            if (p.length == 3 && p[0].equals("text") && p[2].equals(label)) at = p[1];
        }
        // A missing label fails with the full look output, which shows what was drawn instead.
        if (at == null) throw new AssertionError("no " + label + " drawn:\n" + look);
        String[] xy = at.split(",");
        // The click lands just inside the text: a label at 200,110 is clicked at 202,113.
        return StandInGame.run("click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 3));
    }

    /** Opens the studio and loads the Rustic preset (third card, its Load button). */
    static void rustic() {
        StandInGame.run("key C");
        clickOn("Presets");
        StandInGame.run("click 275 101");
        // Checks that the preset loaded in exactly this order, since later expected commands
        // depend on that order.
        assertEquals(RUSTIC, String.join(",", PaletteManager.activePalette.stream().map(b -> WorldEditExporter.getBlockString(b, true)).toList()));
    }

    static String clipboard() {
        return StandInGame.run("clipboard").trim();
    }

    @Test
    @Order(1)
    void worldEditCommandWithWeightsPercentAndNamespaceIsCopiedAndRunInSingleplayer() {
        rustic();
        clickOn("WorldEdit");
        // By default the command carries neither weights nor namespaces.
        assertTrue(StandInGame.run("look").contains("//set oak_log,oak_planks,cobblestone"));
        clickOn("Dominant");
        clickOn("[ ] Weights");
        clickOn("[ ] mc:");
        // Dominant weighting written as percentages gives 78, 11 and 11, which sum to 100.
        String cmd = "//set 78%minecraft:oak_log,11%minecraft:oak_planks,11%minecraft:cobblestone";
        assertTrue(clickOn("Set (//set)").contains("[chat] Copied to clipboard: " + cmd));
        assertEquals(cmd, clipboard());
        String out = clickOn("Run in World");
        // In singleplayer the command goes to the integrated server and is then confirmed in chat.
        assertTrue(out.contains("[server command] " + cmd + "\n[chat] Ran: " + cmd), out);
        // The first ESCAPE closes the modal and the second closes the studio.
        StandInGame.run("key ESCAPE", "key ESCAPE");
    }

    @Test
    @Order(2)
    void weightsOrderExtrasAndShapeParametersShapeTheCommands() {
        rustic();
        clickOn("WorldEdit");
        clickOn("Cascade");
        // Cascade, then + on the first block and a scroll on the second, gives weights 11, 4 and
        // 3: out of 18 these are 61%, 22% and 17%.
        String look = StandInGame.run("click 266 113", "scroll 330 113 -1", "look");
        assertTrue(look.contains("200,110 11x (%61)") && look.contains("376,110 4x (%22)") && look.contains("200,126 3x (%17)"), look);
        // Raising the third weight to 4 makes the total 19, and 4/19 rounds to 21%.
        assertTrue(StandInGame.run("click 266 129", "look").contains("200,126 4x (%21)"), "+ raises the third block");

        clickOn("Equal");
        // Pressing minus at weight 1 removes the block instead of leaving it at zero.
        StandInGame.run("click 190 129"); // - at weight 1 removes the block
        assertFalse(PaletteManager.activePalette.contains(Blocks.f_50652_));
        StandInGame.run("click 282 113"); // the first block moves later
        clickOn("+Air");
        clickOn("+Air");
        clickOn("+Wtr");
        clickOn("Copy Raw Pattern (no command)");
        // Four entries at equal weight give 25% each; the second +Air added no second air entry,
        // and oak planks now comes before oak log.
        assertEquals("25%minecraft:oak_planks,25%minecraft:oak_log,25%minecraft:air,25%minecraft:water", clipboard());

        clickOn("[x] Weights");
        clickOn("[x] mc:");
        // With weights and namespaces off, r+ raises the radius to 6 and h+ raises the height to
        // 2.
        StandInGame.run("click 318 167", "click 372 167", "click 484 187"); // r+ h+, page 2
        clickOn("Cylinder (//cyl)");
        assertEquals("//cyl oak_planks,oak_log,air,water 6 2", clipboard());
        // At height 1 the height argument is left out.
        StandInGame.run("click 336 167"); // h- back to 1: no height
        clickOn("Cylinder (//cyl)");
        assertEquals("//cyl oak_planks,oak_log,air,water 6", clipboard());
        clickOn("Sphere Brush");
        // The sphere brush takes only the radius.
        assertEquals("//brush sphere oak_planks,oak_log,air,water 6", clipboard());
        StandInGame.run("click 282 167", "click 156 187", "key ESCAPE", "key ESCAPE");
    }

    @Test
    @Order(3)
    void blockPagesClampAndWeightRadiusLimitsHold() {
        StandInGame.run("key C");
        clickOn("Presets");
        StandInGame.run("click 275 47"); // Medieval: 5 blocks in the stand-in
        clickOn("WorldEdit");
        clickOn("+Air");
        clickOn("+Wtr");
        // Adding air, water and lava to the five blocks makes 8 entries, more than one page holds,
        // so the indicator reads 1/2.
        clickOn("+Lav");
        assertTrue(StandInGame.run("look").contains("text 456,91 1/2"));
        String look = StandInGame.run("click 486 95", "look");
        // Water and lava appear on page 2, drawn as bucket items.
        assertTrue(look.contains("text 456,91 2/2") && look.contains("item 148,106 minecraft:water_bucket") && look.contains("item 324,106 minecraft:lava_bucket"), look);
        StandInGame.run("click 366 113", "click 190 113"); // - at weight 1 on lava, then on water
        look = StandInGame.run("look");
        // Removing both at weight 1 leaves 6 entries on one page, so the page indicator is no
        // longer drawn and cobblestone comes first.
        assertFalse(look.contains("text 456,91"), "back on the only page");
        assertTrue(look.contains("item 148,106 minecraft:cobblestone"), look);

        // Twenty-five scroll-ups on the first weight stop at 20.
        for (int i = 0; i < 25; i++) StandInGame.run("scroll 200 113 1");
        assertTrue(StandInGame.run("look").contains("200,110 20x"), "weights stop at 20");
        for (int i = 0; i < 6; i++) StandInGame.run("click 282 167");
        assertTrue(StandInGame.run("look").contains("r:1"), "radius stops at 1");
        clickOn("Line (//line)");
        // At radius 1 the line command has no radius argument.
        assertTrue(clipboard().startsWith("//line cobblestone,") && !clipboard().endsWith(" 1"), "no radius at 1");
        StandInGame.run("click 318 167");
        clickOn("Line (//line)");
        // Radius 2 is appended after the pattern, whose last entry is air.
        assertTrue(clipboard().endsWith(",air 2"), clipboard());
        StandInGame.run("click 318 167", "click 318 167", "click 318 167", "click 20 20"); // radius 5; a click outside closes
        // A click outside the modal closes it.
        assertFalse(StandInGame.run("look").contains("WorldEdit Command Builder"));
        StandInGame.run("key ESCAPE");
    }

    @Test
    @Order(4)
    void multiplayerExecuteSendsTheCommandOrCopiesItOverTheChatLimit() {
        Minecraft mc = Minecraft.m_91087_();
        IntegratedServer server = mc.singleplayerServer;
        // Clearing singleplayerServer makes the builder act as on a multiplayer server; finally
        // puts it back even if an assertion fails.
        mc.singleplayerServer = null;
        try {
            rustic();
            clickOn("WorldEdit");
            clickOn("Equal");
            clickOn("Set (//set)");
            // "//set " plus the 30-character pattern comes to 36 of the 256 allowed characters.
            assertTrue(StandInGame.run("look").contains("36/256 chars"));
            String out = clickOn("Run in World");
            // With no integrated server the command is sent as a client command, never as a server
            // command.
            assertTrue(out.contains("[command] //set oak_log,oak_planks,cobblestone\n[chat] Ran: //set"), out);
            assertFalse(out.contains("[server command]"));

            clickOn("Copy Raw Pattern (no command)");
            // A raw pattern, which has no leading slash, is sent as ordinary chat.
            assertTrue(clickOn("Run in World").contains("[chat sent] oak_log,oak_planks,cobblestone"));

            // Forty copies of ",stone" add 240 characters to the 30-character pattern, 270 in all,
            // which is over 256.
            StandInGame.run("click 420 74", "type " + ",stone".repeat(40)); // typed into the box by hand
            assertTrue(StandInGame.run("look").contains("270/256 chars!"));
            out = clickOn("Run in World");
            assertTrue(out.contains("[clipboard] oak_log,oak_planks,cobblestone,stone,stone"), out);
            assertTrue(out.contains("[chat] Command is 270 characters, over the chat limit. Copied to clipboard instead."), out);
            // Over the limit, the text only goes to the clipboard: no command and no chat message
            // is sent.
            assertFalse(out.contains("[command]") || out.contains("[chat sent]"), out);
        } finally {
            mc.singleplayerServer = server;
            StandInGame.run("key ESCAPE", "key ESCAPE");
        }
    }

    @Test
    @Order(5)
    void wallPreviewViewsPatternsSizesShuffleCopyAndWorldEdit() {
        StandInGame.run("key C");
        clickOn("Clear");
        clickOn("Wall View");
        // With the palette cleared, Wall View shows its empty-palette message instead of a wall.
        assertTrue(StandInGame.run("look").contains("The palette is empty. Add some blocks first."));
        StandInGame.run("key ESCAPE", "key ESCAPE");

        rustic();
        clickOn("Wall View");
        clickOn("WorldEdit");
        clickOn("Equal");
        StandInGame.run("key ESCAPE");
        clickOn("Wall View");
        assertTrue(StandInGame.run("look").contains("3D Wall Preview"));
        clickOn("3D View");
        // The mode button shows the current mode, and each click advances it: Noise to Gradient,
        // Gradient to Random, and Random back to Noise.
        clickOn("Mode: Noise");
        String look = StandInGame.run("look");
        assertTrue(look.contains("2D Wall Preview") && look.contains("Mode: Gradient"), look);
        // In gradient mode on the default 8x8 wall, the top-left cell holds the brightest block
        // and the bottom-right cell the darkest.
        var wall = WallSimulator.generateWall(PaletteManager.activePalette);
        assertEquals(Blocks.f_50705_, wall[0][0], "brightest on top");
        assertEquals(Blocks.f_49999_, wall[7][7], "darkest at the bottom");
        clickOn("Mode: Gradient");
        clickOn("Mode: Random");
        assertTrue(StandInGame.run("look").contains("Mode: Noise"));

        StandInGame.run("click 358 75", "key BACKSPACE", "type 6x0");
        assertEquals(48, WallSimulator.wallWidth, "typed 60, kept within 48");
        // A width of 48 matches no preset, so the size button falls back to 8x8; after that it
        // cycles 16x16, 15x32, 24x12 and back to 8x8.
        assertTrue(StandInGame.run("click 440 75", "look").contains("text 340,72 8"), "not a preset size: back to 8x8");
        for (String size : new String[] {"16x16", "15x32", "24x12", "8x8"}) {
            assertTrue(StandInGame.run("click 440 75", "look").contains(size), size);
        }
        long seed = WallSimulator.seed;
        clickOn("Shuffle");
        // Shuffle must draw a new seed.
        assertNotEquals(seed, WallSimulator.seed);
        clickOn("Reset View");
        assertTrue(clickOn("Copy").contains("[clipboard] " + RUSTIC.replace(",", ", ")));
        clickOn("WorldEdit");
        assertTrue(StandInGame.run("look").contains("WorldEdit Command Builder"));
        StandInGame.run("key ESCAPE", "key ESCAPE");
    }

    @Test
    @Order(6)
    void settingsCycleTheThemeAndSaveIt() throws Exception {
        StandInGame.run("key C");
        clickOn("⚙");
        clickOn("Theme: Blueprint");
        assertTrue(Files.readString(StandInGame.DIR.resolve("config/blockfinder_theme.json")).contains("\"OBSIDIAN_DARK\""));
        clickOn("Theme: Obsidian");
        clickOn("Theme: Botanist");
        clickOn("Theme: Netherite Violet");
        assertTrue(StandInGame.run("look").contains("Theme: Blueprint"), "wraps to the first");
        assertTrue(Files.readString(StandInGame.DIR.resolve("config/blockfinder_theme.json")).contains("\"BLUEPRINT\""));
        StandInGame.run("key ESCAPE", "key ESCAPE");
    }
}
