// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener: the connection; what is sent is printed.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    /** sendCommand (text without the leading slash): prints `[command] /<cmd>`. */
    public void m_246623_(String command) {
        System.out.println("[command] /" + command);
    }

    /** sendChat: prints `[chat sent] <text>`. */
    public void m_246175_(String message) {
        System.out.println("[chat sent] " + message);
    }
}
