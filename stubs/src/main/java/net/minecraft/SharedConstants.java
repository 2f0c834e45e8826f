// Stand-in for Minecraft 1.20.1's net.minecraft.SharedConstants: the current game version (data version 3465).
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public class SharedConstants {
    private static final WorldVersion VERSION = () -> new DataVersion(3465);

    public static WorldVersion m_183709_() {
        return VERSION;
    }
}
