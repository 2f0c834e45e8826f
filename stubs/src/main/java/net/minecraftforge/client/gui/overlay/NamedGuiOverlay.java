// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.NamedGuiOverlay: a HUD overlay by id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
