// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands: the server's dispatcher; commands are printed, not run.
package net.minecraft.commands;

public class Commands {
    /** performPrefixedCommand: prints `[server command] /<cmd>` (one leading slash is dropped first, as the game does). */
    public int m_230957_(CommandSourceStack source, String command) {
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        System.out.println("[server command] /" + cmd);
        return 1;
    }
}
