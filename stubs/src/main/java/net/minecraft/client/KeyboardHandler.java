// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyboardHandler: the clipboard, kept in memory
// and printed when set.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public KeyboardHandler() {
    }

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text;
        System.out.println("[clipboard] " + text);
    }

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }
}
