/*
 * Lists the editor's tools. Each one pairs a glyph shown as its icon, a translation key for its
 * name and a one-letter default hotkey, and getDisplayName turns the key into a translatable
 * Component.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.network.chat.Component;

/**
 * Outils CAO disponibles dans l'éditeur Architect.
 */
public enum VoxelTool {
    /**
     * Each default hotkey letter appears once among the eight constants, so a letter maps to at
     * most one tool.
     */
    SELECT("↖", "architect.tool.select", "V"),
    PENCIL("✏", "architect.tool.pencil", "P"),
    BRUSH("🖌", "architect.tool.brush", "B"),
    BOX_FILL("■", "architect.tool.box", "F"),
    LINE("╱", "architect.tool.line", "L"),
    EXTRUDE("⇪", "architect.tool.extrude", "E"),
    SPRAY("⁖", "architect.tool.spray", "S"),
    ERASER("✕", "architect.tool.eraser", "X");

    private final String glyph;
    private final String translationKey;
    private final String defaultHotkey;

    VoxelTool(String glyph, String translationKey, String defaultHotkey) {
        this.glyph = glyph;
        this.translationKey = translationKey;
        this.defaultHotkey = defaultHotkey;
    }

    public String getGlyph() {
        return glyph;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getDefaultHotkey() {
        return defaultHotkey;
    }

    public Component getDisplayName() {
        return Component.m_237115_(translationKey);
    }
}
