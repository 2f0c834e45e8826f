/*
 * Draws a button in the colors of the current ThemeManager theme rather than the stock look: a
 * filled rectangle, a one-pixel border, accent corner marks on hover, an optional item icon and a
 * centered label that shrinks when it is too wide. setCustomColor and setIcon return the button
 * itself, so they can be chained after the constructor. Their values are read on every draw, so a
 * change shows on the next frame.
 */
package com.example.blockfinder.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class StudioButton extends Button {
    /**
     * Null lets the theme decide. A set value replaces both the hover accent and the white label,
     * but not the grey used when f_93623_ is false.
     */
    public Integer customTextColor = null;
    public Integer customBorderColor = null;
    /**
     * Null or an empty stack draws no icon and gives the label the full width.
     */
    public ItemStack iconItem = null;

    public StudioButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
    }

    public StudioButton setCustomColor(Integer textColor, Integer borderColor) {
        this.customTextColor = textColor;
        this.customBorderColor = borderColor;
        return this;
    }

    public StudioButton setIcon(ItemStack icon) {
        this.iconItem = icon;
        return this;
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        boolean hovered = m_198029_();

        // Colors follow the active theme; custom colors override border and text when set
        int bgColor = !this.f_93623_ ? 0xFF0D141D : hovered ? (t.slotBorderColor | 0xEE000000) : t.panelFillColor;
        int borderColor = !this.f_93623_ ? 0xFF223344 : (customBorderColor != null) ? customBorderColor : (hovered ? t.accentColor : t.panelBorderColor);
        int textColor = !this.f_93623_ ? 0xFF666666 : (customTextColor != null) ? customTextColor : (hovered ? t.accentColor : 0xFFFFFFFF);

        // Background fill and a 1px border
        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bgColor);
        // The four strips lie inside the fill's bounds, so the border covers the outer ring of
        // pixels instead of enlarging the button.
        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, borderColor);
        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);
        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, borderColor);
        guiGraphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);

        // These are two 2x2 accent squares at the top-left and bottom-right corners, drawn only
        // while hovered and f_93623_ is true.
        if (hovered && this.f_93623_) {
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 2, this.m_252907_() + 2, t.accentColor);
            guiGraphics.m_280509_(this.m_252754_() + this.f_93618_ - 2, this.m_252907_() + this.f_93619_ - 2, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, t.accentColor);
        }

        int textOffsetLeft = 0;

        // Draw the optional item icon on the left
        if (iconItem != null && !iconItem.m_41619_()) {
            int iconX = this.m_252754_() + 3;
            // This centers a 16-pixel icon vertically: on a 20-pixel-tall button it sits 2 pixels
            // below the top. Buttons shorter than 16 pixels give a negative offset.
            int iconY = this.m_252907_() + (this.f_93619_ - 16) / 2;
            guiGraphics.m_280480_(iconItem, iconX, iconY);
            textOffsetLeft = 16; // Shift the text right of the icon
        }

        // The label gets the width minus the icon's 16 pixels and 4 pixels of padding. For a
        // 100-pixel button with an icon, availableW is 80 and centerX is x + 16 + 40.
        int availableW = this.f_93618_ - textOffsetLeft - 4;
        int textW = Minecraft.m_91087_().f_91062_.m_92852_(this.m_6035_());
        int centerX = this.m_252754_() + textOffsetLeft + availableW / 2;

        // A label of width 120 in 80 pixels gets scale 0.667. The pose is moved to the center and
        // then scaled, so drawing at 0,0 keeps the label centered. (height - 8 * scale) / 2
        // centers the shrunk 8-pixel line. The push and pop keep the scale from leaking into later
        // drawing.
        if (textW > availableW && textW > 0) {
            float scale = (float) availableW / textW;
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(centerX, this.m_252907_() + (this.f_93619_ - 8 * scale) / 2.0F, 0.0F);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
            guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), 0, 0, textColor);
            guiGraphics.m_280168_().m_85849_();
        } else {
            // An unscaled label is centered on centerX, with an 8-pixel line height. On a 20-pixel
            // button it starts 6 pixels below the top.
            guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), centerX, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }
    }
}
