// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Lighting: item lighting setup, which does nothing here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84930_() {
    }
}
