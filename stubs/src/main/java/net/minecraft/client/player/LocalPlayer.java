// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer: the client's own player and its connection.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientPacketListener f_108617_;

    public LocalPlayer(ClientPacketListener connection) {
        super(null);
        this.f_108617_ = connection;
    }
}
