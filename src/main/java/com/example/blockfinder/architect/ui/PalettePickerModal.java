/*
 * Shows a modal dialog that lists saved and preset block palettes, filters them by a search string
 * and hands the chosen one to a callback for a fixed target slot. The constructor builds
 * allEntries once; init centres the dialog and rebuilds the search box; applyFilter rebuilds
 * filteredEntries from allEntries and resets scrollOffset. render, mouseClicked and mouseScrolled
 * each recompute the same list geometry and the same 35 px row pitch, so rows drawn and rows
 * clicked line up only while these stay in step. Both closing and picking end by running onClose,
 * and the caller owns what closing does.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.PresetPalettes;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class PalettePickerModal implements ArchitectModal {

    /**
     * Receives the slot index given to the constructor, the entry's display name and its resolved,
     * de-duplicated block list.
     */
    public interface OnPaletteSelected {
        void onSelect(int slotIndex, String paletteName, List<Block> blocks);
    }

    private final int targetSlotIndex;
    private final OnPaletteSelected onSelected;
    private final Runnable onClose;

    private EditBox searchBox;

    /**
     * The constructor stores the given block list itself, so the list passed to onSelect is the
     * one built by resolveBlocks.
     */
    public static class PaletteEntry {
        public final String name;
        public final List<Block> blocks;
        public final boolean isPreset;

        public PaletteEntry(String name, List<Block> blocks, boolean isPreset) {
            this.name = name;
            this.blocks = blocks;
            this.isPreset = isPreset;
        }
    }

    /**
     * allEntries holds saved palettes first, then presets; filteredEntries is a subset kept in
     * that same order, and row i on screen and in click tests is filteredEntries.get(i).
     */
    private final List<PaletteEntry> allEntries = new ArrayList<>();
    private final List<PaletteEntry> filteredEntries = new ArrayList<>();

    /**
     * The size is fixed, while the position stays 0,0 until init runs.
     */
    private int dialogWidth = 280;
    private int dialogHeight = 220;
    private int dialogX = 0;
    private int dialogY = 0;

    /**
     * Pixel offset of the list content, reset to 0 by applyFilter and kept between 0 and the
     * maximum scroll by mouseScrolled.
     */
    private int scrollOffset = 0;
    /**
     * Rows are 32 px tall but sit on a 35 px pitch that is written out by hand in render,
     * mouseClicked and mouseScrolled, so changing one means changing all of them.
     */
    private static final int ITEM_HEIGHT = 32;

    public PalettePickerModal(int targetSlotIndex, OnPaletteSelected onSelected, Runnable onClose) {
        this.targetSlotIndex = targetSlotIndex;
        this.onSelected = onSelected;
        this.onClose = onClose;
        // Palettes are read only here, so a palette saved after the modal opens is not listed
        // until a new modal is built.
        loadAllPalettes();
    }

    private void loadAllPalettes() {
        allEntries.clear();
        
        // Add custom PaletteManager saved palettes
        if (PaletteManager.savedPalettes != null) {
            for (Map.Entry<String, List<String>> entry : PaletteManager.savedPalettes.entrySet()) {
                String name = entry.getKey();
                List<Block> blocks = resolveBlocks(entry.getValue());
                // A palette is dropped when none of its ids resolve to a usable block.
                if (!blocks.isEmpty()) {
                    allEntries.add(new PaletteEntry(name, blocks, false));
                }
            }
        }

        // Add preset palettes
        if (PresetPalettes.PRESETS != null) {
            for (PresetPalettes.Preset preset : PresetPalettes.PRESETS.values()) {
                String translatedName = Component.m_237115_(preset.nameKey).getString();
                // A name that still starts with "preset." is treated as untranslated; for example
                // the key "preset.stone_house" becomes "stone_house" and then "Stone_house".
                if (translatedName.startsWith("preset.")) {
                    // Derive a fallback name from the key if no translation exists
                    String raw = preset.nameKey.replace("preset.", "");
                    translatedName = Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
                }
                
                List<Block> blocks = resolveBlocks(preset.blockIds);
                if (!blocks.isEmpty()) {
                    allEntries.add(new PaletteEntry(translatedName, blocks, true));
                }
            }
        }

        // An empty query keeps every entry, so the full list shows before the user types anything.
        applyFilter("");
    }

    /**
     * Turns id strings into blocks, skipping lookups that return null or Blocks.f_50016_ and
     * keeping only the first copy of a repeated block; a null list gives an empty result.
     */
    private List<Block> resolveBlocks(List<String> ids) {
        List<Block> list = new ArrayList<>();
        if (ids == null) return list;
        for (String id : ids) {
            Block b = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(id));
            if (b != null && b != Blocks.f_50016_ && !list.contains(b)) {
                list.add(b);
            }
        }
        return list;
    }

    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        // The dialog is centred by integer division; on a 400×300 screen it sits at 60,40.
        dialogX = (screenWidth - dialogWidth) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;

        int searchX = dialogX + 10;
        int searchY = dialogY + 22;
        int searchW = dialogWidth - 20;
        
        // init can run more than once, so the old box's text is carried into the new one.
        // filteredEntries is not rebuilt here, so after a re-init the list still reflects the last
        // filter run.
        String prevText = searchBox != null ? searchBox.m_94155_() : "";
        searchBox = new EditBox(font, searchX, searchY, searchW, 16, Component.m_237115_("architect.palette.search_label"));
        searchBox.m_257771_(Component.m_237115_("architect.palette.search_hint"));
        searchBox.m_94144_(prevText);
        searchBox.m_94151_(this::applyFilter);
        searchBox.m_93692_(true);
    }

    /**
     * Matching is a case-insensitive substring test on the display name; " Sto " becomes "sto" and
     * matches "Stone", and a blank query keeps all entries.
     */
    private void applyFilter(String query) {
        filteredEntries.clear();
        String q = query.trim().toLowerCase();
        for (PaletteEntry entry : allEntries) {
            if (!q.isEmpty() && !entry.name.toLowerCase().contains(q)) {
                continue;
            }
            filteredEntries.add(entry);
        }
        // Resetting the scroll keeps an old offset from pointing past the end of a shorter result
        // list.
        scrollOffset = 0;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        guiGraphics.m_280262_();
        RenderSystem.clear(256, Minecraft.f_91002_);

        // Every m_85836_ on the pose stack is paired with an m_85849_ before render returns,
        // including the outer one opened here.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0, 0, 500.0F);

        // Dark translucent backdrop
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Dialog background and outline
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        guiGraphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF4B5568);

        // Dialog header background
        int headerHeight = 18;
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + headerHeight, 0xF5181A20);
        guiGraphics.m_280509_(dialogX, dialogY + headerHeight, dialogX + dialogWidth, dialogY + headerHeight + 1, 0xFF2F3440);

        // Dialog title, scaled down
        String title = I18n.m_118938_("architect.palette.picker_title", targetSlotIndex + 1);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(dialogX + 8, dialogY + 5, 0);
        guiGraphics.m_280168_().m_85841_(0.8f, 0.8f, 1.0f);
        guiGraphics.m_280056_(font, title, 0, 0, 0xFF06B6D4, false);
        guiGraphics.m_280168_().m_85849_();

        // Close X button
        int closeX = dialogX + dialogWidth - 16;
        int closeY = dialogY + 3;
        boolean closeHovered = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.m_280509_(closeX, closeY, closeX + 13, closeY + 13, closeHovered ? 0xFF9E2A2B : 0xFF2B303C);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(closeX + 3, closeY + 2, 0);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
        guiGraphics.m_280056_(font, "✕", 0, 0, closeHovered ? 0xFFFFFFFF : 0xFFB0B8C4, false);
        guiGraphics.m_280168_().m_85849_();

        // Render search box
        if (searchBox != null) {
            searchBox.m_88315_(guiGraphics, mouseX, mouseY, 0f);
        }

        // List area
        int listX = dialogX + 10;
        int listY = dialogY + 44;
        int listW = dialogWidth - 20;
        int listH = dialogHeight - 50;

        guiGraphics.m_280588_(listX, listY, listX + listW, listY + listH);

        if (filteredEntries.isEmpty()) {
            guiGraphics.m_280168_().m_85836_();
            // Separate messages tell "no palettes at all" apart from "nothing matches the search".
            String emptyText = allEntries.isEmpty() ? I18n.m_118938_("architect.palette.empty_all") : I18n.m_118938_("architect.palette.empty_search");
            // The width is multiplied by 0.75 to match the scale applied before drawing, so the
            // centring uses the width as it appears on screen.
            int textW = (int) (font.m_92895_(emptyText) * 0.75f);
            guiGraphics.m_280168_().m_252880_(dialogX + (dialogWidth - textW) / 2, listY + 30, 0);
            guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
            guiGraphics.m_280056_(font, emptyText, 0, 0, 0xFF848E9F, false);
            guiGraphics.m_280168_().m_85849_();
        } else {
            int curY = listY - scrollOffset;
            for (int i = 0; i < filteredEntries.size(); i++) {
                PaletteEntry entry = filteredEntries.get(i);
                // With scrollOffset 20, row 2 starts at listY - 20 + 70, which is 50 px below the
                // list top.
                int itemY = curY + i * 35; // 32 height, 3 padding

                // Skip rendering items entirely outside visible scissor
                if (itemY + ITEM_HEIGHT < listY || itemY > listY + listH) continue;

                boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
                int itemBg = hovered ? 0xFF2A3140 : 0xFF191C23;
                int itemBorder = hovered ? 0xFF06B6D4 : 0xFF2F3646;

                guiGraphics.m_280509_(listX, itemY, listX + listW, itemY + ITEM_HEIGHT, itemBg);
                guiGraphics.m_280637_(listX, itemY, listW, ITEM_HEIGHT, itemBorder);

                // Badge (Preset vs Saved)
                String badge = entry.isPreset ? I18n.m_118938_("architect.palette.badge_preset") : I18n.m_118938_("architect.palette.badge_saved");
                int badgeColor = entry.isPreset ? 0xFF06B6D4 : 0xFF3B82F6;

                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(listX + 5, itemY + 3, 0);
                guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
                guiGraphics.m_280056_(font, badge, 0, 0, badgeColor, false);
                
                int badgeW = font.m_92895_(badge);
                // The name is drawn at x = badgeW inside the scaled pose, so it starts right after
                // the badge at the same 0.75 scale.
                guiGraphics.m_280056_(font, " " + entry.name, badgeW, 0, hovered ? 0xFFFFFFFF : 0xFFD0D7E2, false);
                guiGraphics.m_280168_().m_85849_();

                // Draw count in grey font (right aligned)
                String countText = I18n.m_118938_("architect.palette.block_count", entry.blocks.size());
                guiGraphics.m_280168_().m_85836_();
                // The unscaled text width times 0.7 gives its drawn width, which right-aligns the
                // count 6 px inside the row edge.
                guiGraphics.m_280168_().m_252880_(listX + listW - font.m_92895_(countText) * 0.7f - 6, itemY + 3, 0);
                guiGraphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
                guiGraphics.m_280056_(font, countText, 0, 0, 0xFF848E9F, false);
                guiGraphics.m_280168_().m_85849_();

                // Draw item icons preview (up to 7 blocks)
                int iconSize = 14;
                // At most seven icons on a 16 px stride use 112 px, which fits inside the 260 px
                // row.
                int maxIcons = Math.min(7, entry.blocks.size());
                for (int b = 0; b < maxIcons; b++) {
                    int bx = listX + 5 + b * (iconSize + 2);
                    int by = itemY + 14;
                    guiGraphics.m_280203_(new ItemStack(entry.blocks.get(b)), bx, by);
                }
            }
        }

        // Pairs with the m_280588_ call made before the rows, so the scrollbar below is drawn
        // outside that region.
        guiGraphics.m_280618_();

        // Draw list scrollbar if necessary
        int totalContentH = filteredEntries.size() * 35;
        if (totalContentH > listH) {
            int scrollbarX = listX + listW - 4;
            int scrollbarH = Math.max(16, (int)((float)listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            int scrollbarY = listY + (int)((float)scrollOffset / maxScroll * (listH - scrollbarH));

            guiGraphics.m_280509_(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF14161C);
            guiGraphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, 0xFF454E62);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Checks run in a fixed order: close button, search box, list rows, dialog body, then outside.
     * Every path returns true, so no click reaches whatever is behind the modal.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check Close Button
        int closeX = dialogX + dialogWidth - 16;
        int closeY = dialogY + 3;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // Check Search Box
        if (searchBox != null && searchBox.m_6375_(mouseX, mouseY, button)) {
            return true;
        }

        // Check List Selection
        int listX = dialogX + 10;
        int listY = dialogY + 44;
        int listW = dialogWidth - 20;
        int listH = dialogHeight - 50;

        // A click that falls in the list area but between rows or below the last row is still
        // consumed. Rows scrolled out of view can't be hit because of this bounds check.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int curY = listY - scrollOffset;
            for (int i = 0; i < filteredEntries.size(); i++) {
                int itemY = curY + i * 35;
                if (mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                    PaletteEntry selected = filteredEntries.get(i);
                    // The selection callback runs before onClose, so the receiver gets the palette
                    // before the modal is closed.
                    onSelected.onSelect(targetSlotIndex, selected.name, selected.blocks);
                    onClose.run();
                    return true;
                }
            }
            return true;
        }

        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }

        // A click anywhere outside the dialog closes it without picking anything.
        onClose.run();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int listH = dialogHeight - 50;
        int totalContentH = filteredEntries.size() * 35;
        int maxScroll = Math.max(0, totalContentH - listH);

        if (delta > 0) {
            scrollOffset = Math.max(0, scrollOffset - 20);
        } else if (delta < 0) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 20);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is checked before the search box, so it closes the modal even while the box has
        // focus.
        if (keyCode == 256) { // ESC
            onClose.run();
            return true;
        }
        // Keys reach the search box only while it is focused; otherwise false is returned so the
        // caller can handle the key.
        if (searchBox != null && searchBox.m_93696_()) {
            return searchBox.m_7933_(keyCode, scanCode, modifiers);
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters follow the same rule and only reach the box while it has focus.
        if (searchBox != null && searchBox.m_93696_()) {
            return searchBox.m_5534_(codePoint, modifiers);
        }
        return false;
    }
}
