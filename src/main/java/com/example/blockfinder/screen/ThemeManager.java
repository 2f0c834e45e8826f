package com.example.blockfinder.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.minecraft.client.Minecraft;

/**
 * Keeps the active theme in a static field and stores its enum name in a JSON file.
 */
public class ThemeManager {
    /**
     * Colors are ARGB ints given in constructor parameter order, so reordering a row swaps roles.
     * accentColor holds each theme's accent, which is gold, aquamarine or violet outside
     * BLUEPRINT.
     */
    public enum Theme {
        BLUEPRINT(
            "gui.blockfinder.theme.blueprint",
            0xFF101926, // bgFillColor (deep navy)
            0x102A4363, // gridLineColor (blue translucent)
            0x253B5D88, // gridMajorColor (brighter blue)
            0xFF2F5480, // frameBorderColor (blue)
            0xFF00E5FF, // accentColor
            0xEE0E1826, // panelFillColor
            0xFF254870, // panelBorderColor
            0xFF0B131E, // slotBgColor
            0xFF1C314A, // slotBorderColor
            0x6000E5FF, // hoverGlowColor (cyan translucent)
            0xFFFFB000  // targetHighlightColor (amber)
        ),
        OBSIDIAN_DARK(
            "gui.blockfinder.theme.obsidian",
            0xFF0C0C10, // bgFillColor (deep obsidian black/grey)
            0x1522222B, // gridLineColor 
            0x30353545, // gridMajorColor 
            0xFF4A4E69, // frameBorderColor 
            0xFFFFB000, // accentColor (Gold!)
            0xEE14141A, // panelFillColor (deep dark)
            0xFF353745, // panelBorderColor (grey)
            0xFF08080C, // slotBgColor
            0xFF222430, // slotBorderColor (grey)
            0x60FFB000, // hoverGlowColor (gold translucent)
            0xFF00E5FF  // targetHighlightColor (cyan)
        ),
        BOTANIST_EMERALD(
            "gui.blockfinder.theme.botanist",
            0xFF0B1710, // bgFillColor (dark deep forest green)
            0x101D3022, // gridLineColor
            0x252B4D36, // gridMajorColor
            0xFF2E5E3D, // frameBorderColor
            0xFF50E3C2, // accentColor (aquamarine)
            0xEE0F2116, // panelFillColor
            0xFF244830, // panelBorderColor
            0xFF07120C, // slotBgColor
            0xFF1B3825, // slotBorderColor
            0x6050E3C2, // hoverGlowColor (aquamarine translucent)
            0xFFFFD700  // targetHighlightColor (gold yellow)
        ),
        NETHERITE_VIOLET(
            "gui.blockfinder.theme.violet",
            0xFF130B1C, // bgFillColor (deep grey purple)
            0x15231633, // gridLineColor
            0x253E265A, // gridMajorColor
            0xFF582A82, // frameBorderColor
            0xFFE056FD, // accentColor (Violet glow)
            0xEE1B0E28, // panelFillColor
            0xFF451F68, // panelBorderColor
            0xFF0D0614, // slotBgColor
            0xFF2A1442, // slotBorderColor
            0x60E056FD, // hoverGlowColor (violet translucent)
            0xFF74B9FF  // targetHighlightColor (sky blue)
        );

        public final String translationKey;
        public final int bgFillColor;
        public final int gridLineColor;
        public final int gridMajorColor;
        public final int frameBorderColor;
        public final int accentColor;
        public final int panelFillColor;
        public final int panelBorderColor;
        public final int slotBgColor;
        public final int slotBorderColor;
        public final int hoverGlowColor;
        public final int targetHighlightColor;

        Theme(String key, int bg, int grid, int major, int frame, int accent, int panelFill, int panelBorder, int slotBg, int slotBorder, int hoverGlow, int targetHighlight) {
            this.translationKey = key;
            this.bgFillColor = bg;
            this.gridLineColor = grid;
            this.gridMajorColor = major;
            this.frameBorderColor = frame;
            this.accentColor = accent;
            this.panelFillColor = panelFill;
            this.panelBorderColor = panelBorder;
            this.slotBgColor = slotBg;
            this.slotBorderColor = slotBorder;
            this.hoverGlowColor = hoverGlow;
            this.targetHighlightColor = targetHighlight;
        }
    }

    /**
     * Shape of the JSON file. The field name is the key that is both written and read.
     */
    private static class ThemeConfig {
        public String currentTheme = Theme.BLUEPRINT.name();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File configFile;
    private static Theme currentTheme = Theme.BLUEPRINT;

    /**
     * Until this runs, configFile is null, so save and load return without touching disk and the
     * theme stays BLUEPRINT.
     */
    public static void init() {
        File configDir = new File(Minecraft.m_91087_().f_91069_, "config");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        configFile = new File(configDir, "blockfinder_theme.json");
        load();
    }

    public static Theme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * A null theme is ignored and nothing is written.
     */
    public static void setCurrentTheme(Theme theme) {
        if (theme != null) {
            currentTheme = theme;
            save();
        }
    }

    /**
     * Wraps from the last constant back to the first, so the declaration order of Theme sets the
     * cycle order.
     */
    public static void cycleTheme() {
        Theme[] values = Theme.values();
        int index = currentTheme.ordinal();
        currentTheme = values[(index + 1) % values.length];
        save();
    }

    /**
     * Rewrites the whole file on each call. Errors are printed, not thrown, so the in-memory theme
     * stays changed even if the write fails.
     */
    public static void save() {
        if (configFile == null) return;
        try (FileWriter writer = new FileWriter(configFile)) {
            ThemeConfig cfg = new ThemeConfig();
            cfg.currentTheme = currentTheme.name();
            GSON.toJson(cfg, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load() {
        // A missing file leaves the current theme as it is.
        if (configFile == null || !configFile.exists()) return;
        try (FileReader reader = new FileReader(configFile)) {
            ThemeConfig cfg = GSON.fromJson(reader, ThemeConfig.class);
            // Gson returns null for an empty file, which is handled here.
            if (cfg != null && cfg.currentTheme != null) {
                try {
                    // Themes are stored by name, so reordering constants keeps saved choices. An
                    // unknown or renamed name throws, is ignored, and the previous theme stays.
                    currentTheme = Theme.valueOf(cfg.currentTheme);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
