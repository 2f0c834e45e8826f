// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent: a sound id (sounds are printed, not played).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }
}
