package com.example.blockfinder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import launcher.Launcher;

/**
 * The stand-in game the launcher builds, for tests: one per test JVM (surefire forks one per test
 * class), with its own game directory. {@link #run} feeds launcher commands and returns what they
 * print; a command that throws fails the test.
 */
public final class StandInGame {
    public static final Path DIR;
    private static boolean booted;

    static {
        try {
            DIR = Files.createTempDirectory("bps-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("game.dir", DIR.toString());
    }

    private StandInGame() {
    }

    /** Boots the game and loads the mod, once; files a test needs at load time are written before. */
    public static synchronized void boot() {
        if (booted) return;
        String out = capture(() -> {
            try {
                Launcher.boot();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        if (!out.contains("[launcher] loaded")) throw new AssertionError(out);
        booted = true;
    }

    /** Runs launcher command lines (booting first if needed) and returns what they printed. */
    public static String run(String... lines) {
        boot();
        String out = capture(() -> {
            for (String line : lines) Launcher.run(line);
        });
        if (out.contains("[error]")) throw new AssertionError("a command failed:\n" + out);
        return out;
    }

    /** Saved palettes (the JSON of config/blockfinder_palettes.json), written before the game loads them. */
    public static void savedPalettes(String json) {
        try {
            Files.createDirectories(DIR.resolve("config"));
            Files.writeString(DIR.resolve("config/blockfinder_palettes.json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A one-colour 2x2 block texture in a resource pack of the game directory. */
    public static void texture(String blockId, int rgb) {
        String[] id = blockId.split(":");
        Path file = DIR.resolve("resourcepacks/test/assets/" + id[0] + "/textures/block/" + id[1] + ".png");
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 4; i++) image.setRGB(i % 2, i / 2, 0xFF000000 | rgb);
        try {
            Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String capture(Runnable body) {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            body.run();
        } finally {
            System.setOut(old);
        }
        String out = buffer.toString(StandardCharsets.UTF_8);
        old.print(out);
        return out;
    }
}
