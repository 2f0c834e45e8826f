// Stand-in for Minecraft 1.20.1's net.minecraft.WorldVersion: a game version, here only its data version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    DataVersion m_183476_();
}
