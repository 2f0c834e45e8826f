/*
 * Drives direct building end to end. Scripted key and click input through StandInGame.run opens
 * the studio and sends a build, and BuildPlacementPacket objects built by hand go through
 * ModNetwork.sendToServer. Results are read back from printed chat lines and from block and
 * inventory queries. The single stone voxel set up by canvasWithOneStone must exist before any
 * build. Each directBuild call ends with the player back at 0.5,1,0.5 in creative, so every case
 * starts from the same place.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;

import net.minecraft.core.BlockPos;

/** Job 27: the build placement packet, sent from the Architect Studio's direct build, handled on the server. */
class BuildPlacementTest {

    /** One stone voxel on the canvas (it lands at 14,0,14 of the canvas). */
    @BeforeAll
    static void canvasWithOneStone() {
        // The assertion guards against an empty canvas, because every build below expects exactly
        // one block.
        String out = StandInGame.run("key B", "click 335 180", "key ESCAPE");
        assertFalse(out.contains("0 blocks"), out);
    }

    /** Export modal, Direct Build tab, anchor on the block looked at (x 0 z above it), Build Now. */
    private static String directBuild(int x, int z, String... before) {
        // The caller's setup lines run first, so settings such as "gamemode survival" or "tp 300 1
        // 300" are in force when Build Now is clicked.
        List<String> lines = new ArrayList<>(List.of(before));
        // The trailing tp and gamemode lines undo that setup after the build, so survival mode or
        // a distant position never carries into the next call.
        lines.addAll(List.of("aim " + x + " 0 " + z, "key B", "click 183 7", "click 260 86", "click 180 158",
                "click 400 266", "key ESCAPE", "tp 0.5 1 0.5", "gamemode creative"));
        return StandInGame.run(lines.toArray(String[]::new));
    }

    private static String block(int x, int y, int z) {
        // trim drops the trailing line break, so the result compares equal to a bare block id.
        return StandInGame.run("block " + x + " " + y + " " + z).trim();
    }

    @Test
    void creativeDirectBuildPlacesEveryBlock() {
        // Aiming at 3,0,3 anchors on 3,1,3, so the voxel at canvas 14,0,14 lands at 17,1,17.
        String out = directBuild(3, 3);
        assertTrue(out.contains("[chat] Placed 1 blocks."), out);
        assertEquals("minecraft:stone", block(17, 1, 17));
    }

    @Test
    void survivalTakesTheMaterialsOrReportsWhatIsMissingAndFarIsRefused() {
        // With no stone in the inventory, survival reports the shortage and places nothing at
        // -5+14, that is 9,1,9.
        String missing = directBuild(-5, -5, "gamemode survival");
        assertTrue(missing.contains("[chat] Missing materials: 1x "), missing);
        assertEquals("minecraft:air", block(9, 1, 9));

        String built = directBuild(-5, -5, "gamemode survival", "give minecraft:stone 1");
        assertTrue(built.contains("[chat] Built 1 blocks from your inventory."), built);
        assertEquals("minecraft:stone", block(9, 1, 9));
        // The inventory no longer lists stone, which shows the item was used up by the build.
        assertFalse(StandInGame.run("inventory").contains("minecraft:stone"), "the stone is taken");

        // The build is requested from 300,1,300, far from the anchor at -20,1,-20, so it is
        // refused and -6,1,-6 stays air.
        String far = directBuild(-20, -20, "tp 300 1 300");
        assertTrue(far.contains("[chat] Too far away"), far);
        assertEquals("minecraft:air", block(-6, 1, -6));
    }

    /** The mod's own channel: air and unknown ids are skipped, and at most four missing items are named. */
    @Test
    void packetSkipsAirAndUnknownIdsAndNamesFourMissingAtMost() {
        // Voxel i sits at x offset i, so from the anchor -10,1,5 the entries cover x -10 to -2,
        // and the bookshelf at index 6 lands at -4.
        List<BuildPlacementPacket.VoxelData> voxels = new ArrayList<>();
        String[] ids = {"glass", "glass", "cobblestone", "oak_planks", "lantern", "white_wool", "bookshelf", "air", "nonsense"};
        for (short i = 0; i < ids.length; i++) voxels.add(new BuildPlacementPacket.VoxelData(i, (short) 0, (short) 0, "minecraft:" + ids[i]));
        BuildPlacementPacket packet = new BuildPlacementPacket(new BlockPos(-10, 1, 5), voxels);

        // This build needs two glass plus one each of five other blocks, so with one glass six
        // kinds are short: four are named and the rest are summed as "and 2 more".
        StandInGame.run("gamemode survival", "give minecraft:glass 1");
        String missing = send(packet);
        assertTrue(missing.contains("Missing materials: ") && missing.contains(" and 2 more"), missing);
        assertEquals("minecraft:air", block(-10, 1, 5));
        // Nothing is placed and the one glass stays in the inventory, so placement is all or
        // nothing while anything is missing.
        assertTrue(StandInGame.run("inventory").contains(": 1 minecraft:glass"), "nothing is taken");

        StandInGame.run("gamemode creative");
        // In creative, the nine entries minus air and the unknown id give 7 placed blocks.
        assertTrue(send(packet).contains("[chat] Placed 7 blocks."));
        assertEquals("minecraft:bookshelf", block(-4, 1, 5));
    }

    /** In survival a standing block is kept, and a block with no item (water) is not placed for nothing. */
    @Test
    void survivalKeepsStandingBlocksAndPlacesNoBlockWithoutAnItem() {
        List<BuildPlacementPacket.VoxelData> voxels = List.of(
                new BuildPlacementPacket.VoxelData((short) 0, (short) 0, (short) 0, "minecraft:stone"),
                new BuildPlacementPacket.VoxelData((short) 1, (short) 0, (short) 0, "minecraft:water"));
        // Cobblestone already stands where the stone voxel goes, so survival has to keep it rather
        // than replace it.
        StandInGame.run("setblock 20 1 -10 minecraft:cobblestone", "gamemode survival", "give minecraft:stone 1");
        String out = send(new BuildPlacementPacket(new BlockPos(20, 1, -10), voxels));
        // Zero are built: the stone's spot is occupied and water has no item to pay with.
        assertTrue(out.contains("[chat] Built 0 blocks from your inventory."), out);
        assertEquals("minecraft:cobblestone", block(20, 1, -10));
        assertEquals("minecraft:air", block(21, 1, -10));
        assertTrue(StandInGame.run("inventory").contains(": 1 minecraft:stone"), "the stone is kept");
        // Resets the inventory and game mode for the tests that follow.
        StandInGame.run("clear", "gamemode creative");
    }

    private static String send(Object packet) {
        // Packets sent directly bypass StandInGame.run, which returns output, so the chat lines
        // printed to System.out are captured here instead.
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            ModNetwork.sendToServer(packet);
        } finally {
            System.setOut(old);
        }
        String out = buffer.toString(StandardCharsets.UTF_8);
        // Echoes the captured text so it still appears in the normal output.
        old.print(out);
        return out;
    }
}
