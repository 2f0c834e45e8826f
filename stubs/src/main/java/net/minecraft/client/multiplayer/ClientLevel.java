// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: the level the client sees.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** shareWith: the level whose block store and time to share, or null for a new one. */
    public ClientLevel(Level shareWith) {
        super(shareWith);
    }
}
