// Stand-in for Minecraft 1.20.1's net.minecraft.Util: the platform; opening a file prints `[open] <path>`.
package net.minecraft;

import java.io.File;
import java.util.Locale;

public class Util {
    public static Util.OS m_137581_() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** openFile: the file browser is not opened; the request is printed. */
        public void m_137644_(File file) {
            System.out.println("[open] " + file.getPath());
        }
    }
}
