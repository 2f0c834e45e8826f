// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.FormattedText: text that has a plain string form.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
