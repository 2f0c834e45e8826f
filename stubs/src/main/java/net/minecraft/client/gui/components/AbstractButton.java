// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractButton: a widget pressed by a left click; draws its message centred.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the message is drawn; the game also draws the button's background sprite.
        guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2,
                m_252907_() + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
