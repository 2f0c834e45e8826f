package com.example.blockfinder.screen;

import com.example.blockfinder.BlockFinder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Panel rects of the Palette Studio, by key, stored in the config folder as JSON. Only the design
 * mode changes them; the file holds every rect that has been asked for, defaults included.
 */
public class LayoutManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = FMLPaths.CONFIGDIR.get().resolve("blockfinder_layout.json").toFile();

    /**
     * Not saved: every game starts outside design mode.
     */
    public static boolean isDesignMode = false;

    /**
     * One rect object per key. The screen's drag code writes into the object get returns, so a
     * rect must never be replaced while the screen is open.
     */
    private static final Map<String, ElementRect> rects = new LinkedHashMap<>();

    /**
     * Position and size in GUI pixels. Both hit tests include the edges, like the screen's own.
     */
    public static class ElementRect {
        public int x;
        public int y;
        public int w;
        public int h;

        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        }

        /**
         * The 10 × 10 corner at the bottom-right, where the screen draws the resize handle.
         */
        public boolean containsResizeHandle(double mouseX, double mouseY) {
            return mouseX >= x + w - 10 && mouseX <= x + w && mouseY >= y + h - 10 && mouseY <= y + h;
        }
    }

    /**
     * Replaces the rects with the saved ones when the file exists. Every drag is saved on release,
     * so reloading on each open does not lose changes. On a read or parse error, or an empty file,
     * the rects stay as they are.
     */
    public static void init() {
        if (!FILE.exists()) return;
        try (FileReader reader = new FileReader(FILE)) {
            Map<String, ElementRect> loaded = GSON.fromJson(reader, new TypeToken<Map<String, ElementRect>>(){}.getType());
            if (loaded != null) {
                rects.clear();
                rects.putAll(loaded);
            }
        } catch (Exception e) { BlockFinder.LOGGER.error("Failed to load layout", e); }
    }

    /**
     * Returns the kept rect for key. The defaults are used only when the key has no rect yet; after
     * that they are ignored, even if the screen size they came from changes.
     */
    public static ElementRect get(String key, int defX, int defY, int defW, int defH) {
        ElementRect rect = rects.get(key);
        if (rect == null) {
            rect = new ElementRect();
            rect.x = defX;
            rect.y = defY;
            rect.w = defW;
            rect.h = defH;
            rects.put(key, rect);
        }
        return rect;
    }

    public static void save() {
        // FileWriter truncates the file, so every save rewrites all rects.
        try (FileWriter writer = new FileWriter(FILE)) { GSON.toJson(rects, writer); }
        catch (Exception e) { BlockFinder.LOGGER.error("Failed to save layout", e); }
    }

    /**
     * Saves the now empty map, so a later init does not bring the old rects back.
     */
    public static void resetDefaults() {
        rects.clear();
        save();
    }
}
