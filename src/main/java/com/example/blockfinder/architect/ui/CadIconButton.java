/*
 * Draws a square icon button labelled with one glyph and sends left and right clicks to separate
 * callbacks. m_87963_ draws the background, border, centred glyph and hover tooltip itself, with
 * colours picked by the active flag and by whether the mouse is inside the bounds. Tooltips come
 * from a dynamic supplier, then a fixed line list, then a single component, in that order.
 * m_93666_ is overridden so the glyph follows the widget message.
 */
package com.example.blockfinder.architect.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class CadIconButton extends AbstractWidget {

    public interface OnPress {
        void onPress(CadIconButton button);
    }

    private final OnPress onPress;
    /**
     * Optional; while it is null, a right click is not consumed.
     */
    private OnPress onRightClick;
    private String iconGlyph;
    private Component tooltipComponent;
    private List<Component> multiLineTooltip = null;
    /**
     * When set, it takes priority over both static tooltips and is called on each render pass
     * while hovered.
     */
    private java.util.function.Supplier<List<Component>> dynamicTooltipSupplier = null;
    private boolean activeState = false;

    public CadIconButton(int x, int y, int width, int height, String iconGlyph, Component tooltip, OnPress onPress) {
        super(x, y, width, height, Component.m_237113_(iconGlyph));
        this.iconGlyph = iconGlyph;
        this.tooltipComponent = tooltip;
        this.onPress = onPress;
    }

    public void setTooltipComponent(Component tooltip) {
        this.tooltipComponent = tooltip;
        this.multiLineTooltip = null; // Reset multi-line
    }

    /**
     * Replaces the line list but keeps any dynamic supplier, which still wins when drawn.
     */
    public void setTooltip(Component... lines) {
        this.multiLineTooltip = java.util.Arrays.asList(lines);
    }

    public void setTooltip(List<Component> lines) {
        this.multiLineTooltip = lines;
    }

    public void setDynamicTooltip(java.util.function.Supplier<List<Component>> supplier) {
        this.dynamicTooltipSupplier = supplier;
    }

    public void setOnRightClick(OnPress onRightClick) {
        this.onRightClick = onRightClick;
    }

    /**
     * Calls the super setter directly, so the override below is skipped, but both end with the
     * same glyph.
     */
    public void setIconGlyph(String glyph) {
        this.iconGlyph = glyph;
        super.m_93666_(Component.m_237113_(glyph));
    }

    @Override
    public void m_93666_(Component message) {
        super.m_93666_(message);
        this.iconGlyph = message.getString();
    }

    public void setActiveState(boolean active) {
        this.activeState = active;
    }

    public boolean isActiveState() {
        return this.activeState;
    }

    @Override
    public boolean m_93696_() {
        // Le bouton ne signale jamais le focus.
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Both f_93623_ and f_93624_ must be true, or the click is ignored.
        if (!this.f_93623_ || !this.f_93624_)
            return false;

        // The hit box is half-open. With x 10 and width 20, positions from 10 up to but not
        // including 30 count.
        boolean physicallyHovered = mouseX >= this.m_252754_() && mouseX < this.m_252754_() + this.f_93618_
                && mouseY >= this.m_252907_() && mouseY < this.m_252907_() + this.f_93619_;

        if (physicallyHovered) {
            // Button 0 runs onPress and button 1 runs onRightClick, each after m_7435_. Other
            // buttons, or a missing callback, return false so the click stays unhandled.
            if (button == 0 && this.onPress != null) {
                this.m_7435_(Minecraft.m_91087_().m_91106_());
                this.onPress.onPress(this);
                return true;
            } else if (button == 1 && this.onRightClick != null) {
                this.m_7435_(Minecraft.m_91087_().m_91106_());
                this.onRightClick.onPress(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean physicallyHovered = mouseX >= this.m_252754_() && mouseX < this.m_252754_() + this.f_93618_
                && mouseY >= this.m_252907_() && mouseY < this.m_252907_() + this.f_93619_;

        // Active colours override hover colours, and the active background has a lower alpha byte,
        // so whatever lies behind it shows through.
        int bg = this.activeState ? 0x443B82F6 : (physicallyHovered ? 0xFF2D323E : 0xF01E2129);
        int border = this.activeState ? 0xFF3B82F6 : (physicallyHovered ? 0xFF4B5568 : 0xFF2F3440);

        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
        guiGraphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, border);
        
        // Left Accent bar if active
        if (this.activeState) {
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 2, this.m_252907_() + this.f_93619_, 0xFF3B82F6);
        }

        String label = iconGlyph != null ? iconGlyph : this.m_6035_().getString();
        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = this.activeState ? 0xFF93C5FD : (physicallyHovered ? 0xFFE2E8F0 : 0xFF848E9F);
        
        int textWidth = font.m_92895_(label);
        // Centres the glyph. Width 20 with text width 6 gives an x offset of 7, and the y offset
        // assumes an 8-pixel text height, so height 20 gives 6.
        int textX = this.m_252754_() + (this.f_93618_ - textWidth) / 2;
        int textY = this.m_252907_() + (this.f_93619_ - 8) / 2;

        guiGraphics.m_280056_(font, label, textX, textY, textColor, false);

        // Tooltip
        if (physicallyHovered) {
            if (dynamicTooltipSupplier != null) {
                List<Component> lines = dynamicTooltipSupplier.get();
                // A supplier that returns null or an empty list shows no tooltip and does not fall
                // back to the static ones.
                if (lines != null && !lines.isEmpty()) {
                    guiGraphics.m_280666_(font, lines, mouseX, mouseY);
                }
            } else if (multiLineTooltip != null && !multiLineTooltip.isEmpty()) {
                guiGraphics.m_280666_(font, multiLineTooltip, mouseX, mouseY);
            } else if (tooltipComponent != null) {
                guiGraphics.m_280557_(font, tooltipComponent, mouseX, mouseY);
            }
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Runs onPress without the hover and state checks of m_6375_ and without m_7435_.
        if (this.onPress != null) {
            this.onPress.onPress(this);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        this.m_168802_(narrationElementOutput);
    }
}
