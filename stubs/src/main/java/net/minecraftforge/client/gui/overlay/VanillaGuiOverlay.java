// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: the vanilla HUD overlays the mod names.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", path));
    }

    public ResourceLocation id() {
        return type.id();
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
