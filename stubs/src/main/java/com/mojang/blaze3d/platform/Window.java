// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window: a window of fixed gui-scaled size with a fixed handle.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int m_85445_() {
        return guiWidth;
    }

    public int m_85446_() {
        return guiHeight;
    }

    public long m_85439_() {
        return 1L;
    }
}
