// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.ChatScreen: the chat screen (only its type is used).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.m_237119_());
    }
}
