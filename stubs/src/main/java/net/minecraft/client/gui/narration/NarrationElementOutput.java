// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.narration.NarrationElementOutput: narration sink (narration is not rebuilt).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
