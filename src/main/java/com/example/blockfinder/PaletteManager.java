/*
 * Keeps named palettes and a blacklist of blocks, and stores both as pretty-printed JSON in the
 * config directory. Saved palettes map a name to a list of block id strings, and the blacklist is
 * a list of id strings. The active palette holds Block objects in memory and reaches disk only
 * through saveActivePalette. Each mutating method rewrites its whole file, and loadPalettes,
 * called at client setup, reads both files back.
 */
package com.example.blockfinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public class PaletteManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both file paths are resolved once, when the class loads.
     */
    private static final File FILE = FMLPaths.CONFIGDIR.get().resolve("blockfinder_palettes.json").toFile();
    private static final File BLACKLIST_FILE = FMLPaths.CONFIGDIR.get().resolve("blockfinder_blacklist.json").toFile();

    public static final List<Block> activePalette = new ArrayList<>();
    /**
     * Not final because loadPalettes replaces the whole map, so callers should read this field
     * each time rather than keep a reference to an older map.
     */
    public static Map<String, List<String>> savedPalettes = new HashMap<>();
    /**
     * Holds registry id strings, not Block objects, so ids of blocks that are no longer registered
     * stay in the file.
     */
    public static final List<String> blacklist = new ArrayList<>();

    public static void loadPalettes() {
        // A missing file leaves the current map unchanged.
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                savedPalettes = GSON.fromJson(reader, new TypeToken<Map<String, List<String>>>(){}.getType());
                // Gson returns null for an empty file. On a read or parse error, savedPalettes
                // keeps its previous contents, and the file is moved to .bak so no save writes over it.
                if (savedPalettes == null) savedPalettes = new HashMap<>();
            } catch (Exception e) {
                BlockFinder.LOGGER.error("Failed to load saved palettes", e);
                FILE.renameTo(new File(FILE.getPath() + ".bak"));
            }
        }
        if (BLACKLIST_FILE.exists()) {
            try (FileReader reader = new FileReader(BLACKLIST_FILE)) {
                List<String> loadedBlacklist = GSON.fromJson(reader, new TypeToken<List<String>>(){}.getType());
                // A null parse, for example from an empty file, keeps the existing list; a parsed
                // list replaces it entirely.
                if (loadedBlacklist != null) {
                    blacklist.clear();
                    blacklist.addAll(loadedBlacklist);
                }
            } catch (Exception e) {
                BlockFinder.LOGGER.error("Failed to load blacklist", e);
                // Same recovery as the palette file: the unreadable blacklist is renamed to .bak
                // and the in-memory list is kept.
                BLACKLIST_FILE.renameTo(new File(BLACKLIST_FILE.getPath() + ".bak"));
            }
        }
    }

    public static void savePalettes() {
        // FileWriter truncates the file before the whole map is written. Failures are logged but
        // not rethrown, so callers cannot tell that a save failed.
        try (FileWriter writer = new FileWriter(FILE)) { GSON.toJson(savedPalettes, writer); }
        catch (Exception e) { BlockFinder.LOGGER.error("Failed to save palettes", e); }
    }

    public static void saveBlacklist() {
        try (FileWriter writer = new FileWriter(BLACKLIST_FILE)) { GSON.toJson(blacklist, writer); }
        catch (Exception e) { BlockFinder.LOGGER.error("Failed to save blacklist", e); }
    }

    public static void saveActivePalette(String name) {
        // A null or blank name falls back to a fixed default name; saving under an existing name
        // replaces that palette.
        if (name == null || name.trim().isEmpty()) name = "Adsiz Palet";
        List<String> blockIds = new ArrayList<>();
        for (Block block : activePalette) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            // Blocks without a registry key are left out of the saved list.
            if (key != null) blockIds.add(key.toString());
        }
        savedPalettes.put(name, blockIds);
        savePalettes();
    }

    public static void loadPaletteToActive(String name) {
        // An unknown name returns before clearing, so the active palette is left as it was.
        if (!savedPalettes.containsKey(name)) return;
        activePalette.clear();
        for (String id : savedPalettes.get(name)) {
            Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(id));
            // Unknown ids resolve to air (or null) and are skipped, so the active palette may be
            // shorter than the saved list.
            if (block != null && block != net.minecraft.world.level.block.Blocks.f_50016_) activePalette.add(block);
        }
    }

    public static void deletePalette(String name) {
        savedPalettes.remove(name);
        savePalettes();
    }

    public static void toggleBlacklist(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return;
        String id = key.toString();
        // Ids are compared as strings. toggleBlacklist and addToBlacklist add an id only when it
        // is absent, and remove takes out only the first match.
        if (blacklist.contains(id)) blacklist.remove(id);
        else blacklist.add(id);
        saveBlacklist();
    }

    public static void addToBlacklist(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return;
        String id = key.toString();
        if (!blacklist.contains(id)) {
            blacklist.add(id);
            saveBlacklist();
        }
    }

    public static void removeFromBlacklist(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return;
        String id = key.toString();
        // The file is written only when something was actually removed.
        if (blacklist.remove(id)) saveBlacklist();
    }

    public static void clearBlacklist() {
        blacklist.clear();
        saveBlacklist();
    }

    /**
     * Checks only the in-memory list and never touches the file.
     */
    public static boolean isBlacklisted(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return false;
        return blacklist.contains(key.toString());
    }
}
