// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button: a button that runs its OnPress when pressed.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    protected static final Button.CreateNarration f_252438_ = defaultText -> defaultText.get();

    private final Button.OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, Button.OnPress onPress,
            Button.CreateNarration narration) {
        // The narration argument is dropped here; the game keeps it to build the button's
        // narration.
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultText);
    }
}
