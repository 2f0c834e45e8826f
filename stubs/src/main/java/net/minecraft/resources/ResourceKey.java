// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceKey: the key of a registry or of an entry in one.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** The key naming a registry (e.g. minecraft:block). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("root"), location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
