// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: the level the server sees.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** shareWith: the level whose block store and time to share (the client level in singleplayer), or null. */
    public ServerLevel(Level shareWith) {
        super(shareWith);
    }
}
