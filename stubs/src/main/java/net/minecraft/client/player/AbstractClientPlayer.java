// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.AbstractClientPlayer: a player on the client.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Player twin) {
        super(twin);
    }
}
