// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: a screen with its widget list, widget rendering and the usual input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opens the screen at the given gui-scaled size: clears the widgets and calls init. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        setFocused(null);
        // No Forge screen init events are posted here, unlike the game with Forge.
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected void m_169413_() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** The widgets that get input, in the order they were added. */
    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** The widget that gets keys and typed characters, or null. */
    public GuiEventListener getFocused() {
        return focused;
    }

    private void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.m_93692_(false);
        focused = child;
        if (child != null) child.m_93692_(true);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics guiGraphics) {
        // One flat fill here; the game draws a gradient, or a dirt background when no level is
        // loaded.
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) return child.m_6050_(mouseX, mouseY, delta);
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; the game first asks shouldCloseOnEsc and closes through
        // onClose, and also moves focus with Tab and arrows.
        if (keyCode == 256) {
            f_96541_.m_91152_(null);
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_86600_() {
    }

    public void m_7861_() {
    }

    private static boolean keyDown(int key) {
        return InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), key);
    }

    public static boolean m_96638_() {
        return keyDown(340) || keyDown(344);
    }

    /**
     * Control keys only; on macOS the game checks the Command keys instead.
     */
    public static boolean m_96637_() {
        return keyDown(341) || keyDown(345);
    }

    public static boolean m_96639_() {
        return keyDown(342) || keyDown(346);
    }
}
