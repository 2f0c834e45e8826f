// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.InputConstants: which keys are held down
// (set by the launcher instead of read from GLFW).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    /** isKeyDown; the window handle is ignored. */
    public static boolean m_84830_(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    /** Marks a GLFW key code as held or released (launcher hook). */
    public static void setKeyDown(int key, boolean down) {
        if (down) KEYS_DOWN.add(key);
        else KEYS_DOWN.remove(key);
    }

    public enum Type {
        KEYSYM
    }
}
