package com.example.blockfinder.architect.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A dialog drawn over the Architect Studio. While one is open the screen hands it every input
 * event and returns its answer as is.
 */
public interface ArchitectModal {

    /**
     * Called when the modal opens and again whenever the screen is laid out anew.
     */
    void init(int screenWidth, int screenHeight, Font font);

    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font);

    boolean mouseClicked(double mouseX, double mouseY, int button);

    boolean mouseScrolled(double mouseX, double mouseY, double delta);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    boolean charTyped(char codePoint, int modifiers);

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }
}
