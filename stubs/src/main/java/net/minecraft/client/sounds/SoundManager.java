// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager: prints each sound it is asked to play.
package net.minecraft.client.sounds;

public class SoundManager {
    public void play(String soundId) {
        System.out.println("[sound] " + soundId);
    }
}
