// Stand-in for Minecraft 1.20.1's net.minecraft.client.server.IntegratedServer: the singleplayer server.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(ServerLevel level) {
        super(level);
    }
}
