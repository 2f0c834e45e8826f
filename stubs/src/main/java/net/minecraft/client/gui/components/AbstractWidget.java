// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget: a positioned widget with message, flags, hover, focus, tooltip and left-click handling.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int f_93618_;
    protected int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private Component message;
    private boolean hovered;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = inside(mouseX, mouseY);
        m_87963_(guiGraphics, mouseX, mouseY, partialTick);
        if (hovered && tooltip != null) {
            guiGraphics.m_280666_(Minecraft.m_91087_().f_91062_, List.of(tooltip.message), mouseX, mouseY);
        }
    }

    protected abstract void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    protected abstract void m_168797_(NarrationElementOutput output);

    /**
     * Adds nothing here, whereas the game puts the widget's message and usage hints into the
     * narration.
     */
    protected void m_168802_(NarrationElementOutput output) {
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }

    public boolean m_198029_() {
        return hovered || m_93696_();
    }

    public Component m_6035_() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    @Override
    public boolean m_93696_() { return focused; }

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; }

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && inside(mouseX, mouseY)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    public void m_5716_(double mouseX, double mouseY) {
    }

    public void m_7435_(SoundManager soundManager) {
        soundManager.play("minecraft:ui.button.click");
    }
}
