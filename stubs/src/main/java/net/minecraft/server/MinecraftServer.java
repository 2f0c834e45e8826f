// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer: its level, player list, command dispatcher
// and the tasks run on its thread.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer {
    private final ServerLevel level;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    protected MinecraftServer(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel overworld() {
        return level;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands m_129892_() {
        return commands;
    }

    /** Runs the task on the server thread, which here is the one thread there is: at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
