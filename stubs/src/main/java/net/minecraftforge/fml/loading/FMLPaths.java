// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths: the game and config folders
// (game folder = system property game.dir, default "run").
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = Paths.get(System.getProperty("game.dir", "run")).toAbsolutePath();
        if (this == GAMEDIR) return gameDir;
        Path configDir = gameDir.resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configDir;
    }
}
