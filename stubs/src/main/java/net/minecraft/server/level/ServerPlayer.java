// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: a player on the server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;

    /**
     * Joins the server's player list. twin: the client's LocalPlayer in singleplayer (shares UUID, position, look,
     * inventory and creative flag), or null.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, Player twin) {
        super(twin);
        this.level = level;
        server.m_6846_().m_11314_().add(this);
    }

    public ServerLevel m_284548_() {
        return level;
    }
}
