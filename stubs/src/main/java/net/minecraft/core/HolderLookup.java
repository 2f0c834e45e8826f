// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderLookup: looks registry entries up by id.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderLookup<T> {
    /** The entry registered under that id, empty when there is none (no default). */
    Optional<T> find(ResourceLocation id);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
