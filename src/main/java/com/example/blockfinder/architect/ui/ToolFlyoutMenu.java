/*
 * A small pop-up panel that lists selectable options under a title, anchored at a given screen
 * point. open replaces the options and sizes the panel from their count, render draws it only
 * while open, and mouseClicked either closes it on an outside click or marks the clicked row as
 * the single active option and runs its action. Row geometry (a 15-pixel header, then 17-pixel
 * rows every 19 pixels) is repeated in render and mouseClicked, so changes must be made in both.
 */
package com.example.blockfinder.architect.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Araç çubuğu için açılır seçenek menüsü (Flyout Menu).
 */
public class ToolFlyoutMenu {

    /**
     * Top-left corner of the panel, set from the anchor in open; width is fixed and height comes
     * from the option count.
     */
    private int x, y;
    private int width = 132;
    private int height = 0;
    private boolean open = false;
    private String title = "";
    private final List<FlyoutOption> options = new ArrayList<>();

    public static class FlyoutOption {
        public final String id;
        public final String icon;
        public final String label;
        /**
         * Mutable because a click clears every option's flag and sets only the chosen one.
         */
        public boolean active;
        public final Runnable action;

        public FlyoutOption(String id, String icon, String label, boolean active, Runnable action) {
            this.id = id;
            this.icon = icon;
            this.label = label;
            this.active = active;
            this.action = action;
        }
    }

    public void open(int anchorX, int anchorY, String title, List<FlyoutOption> options) {
        this.x = anchorX;
        this.y = anchorY;
        this.title = title;
        this.options.clear();
        // Options are copied into this menu's own list, so later changes to the caller's list do
        // not alter the open menu.
        this.options.addAll(options);
        // 14 pixels of header, 19 per row and 4 of bottom padding: three options give 14 + 57 + 4
        // = 75.
        this.height = 14 + (options.size() * 19) + 4;
        this.open = true;
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return open && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        if (!open) return;

        // Hafif bir gölge
        guiGraphics.m_280509_(x + 2, y + 2, x + width + 2, y + height + 2, 0x66000000);

        // Arka plan ve çerçeve
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xEE161A22);
        guiGraphics.m_280637_(x, y, width, height, 0xFF2F3440);

        // Seçenek Başlığı
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x + 6, y + 4, 0);
        guiGraphics.m_280168_().m_85841_(0.7f, 0.7f, 1f);
        guiGraphics.m_280056_(font, title.toUpperCase(), 0, 0, 0xFF848E9F, false);
        guiGraphics.m_280168_().m_85849_();

        guiGraphics.m_280509_(x + 4, y + 13, x + width - 4, y + 14, 0xFF2A3142);

        // Seçenekleri Çiz
        int currentY = y + 15;
        for (FlyoutOption opt : options) {
            boolean hovered = mouseX >= x + 3 && mouseX < x + width - 3 && mouseY >= currentY && mouseY < currentY + 17;
            
            // Rows that are neither active nor hovered get a fully transparent value and skip
            // background drawing; an active row keeps its highlight while hovered.
            int rowBg = opt.active ? 0xFF243044 : (hovered ? 0xFF222836 : 0x00000000);
            if (rowBg != 0) {
                guiGraphics.m_280509_(x + 3, currentY, x + width - 3, currentY + 17, rowBg);
                if (opt.active || hovered) {
                    guiGraphics.m_280637_(x + 3, currentY, width - 6, 17, opt.active ? 0xFF06B6D4 : 0xFF3D475B);
                }
            }

            int textColor = opt.active ? 0xFF06B6D4 : (hovered ? 0xFFE2E8F0 : 0xFF848E9F);
            
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(x + 7, currentY + 4, 0);
            guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            
            // The bullet marks the active row, and two spaces keep inactive labels aligned with
            // it.
            String rowText = (opt.active ? "• " : "  ") + opt.icon + " " + opt.label;
            guiGraphics.m_280056_(font, rowText, 0, 0, textColor, false);
            guiGraphics.m_280168_().m_85849_();

            currentY += 19;
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!open) return false;
        // A click outside closes the menu and still returns true, so that click is consumed rather
        // than passed on.
        if (!isHovered(mouseX, mouseY)) {
            close();
            return true;
        }

        int currentY = y + 15;
        for (FlyoutOption opt : options) {
            if (mouseX >= x + 3 && mouseX < x + width - 3 && mouseY >= currentY && mouseY < currentY + 17) {
                // The menu stays open after a choice; only the clicked option ends up active, and
                // its action runs after the flags are updated.
                for (FlyoutOption other : options) other.active = false;
                opt.active = true;
                opt.action.run();
                return true;
            }
            currentY += 19;
        }

        // Clicks on the header or the 2-pixel gaps between rows are consumed without changing
        // anything.
        return true;
    }
}
