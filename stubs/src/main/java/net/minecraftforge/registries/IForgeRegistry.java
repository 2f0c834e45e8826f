// Stand-in for Forge 1.20.1's net.minecraftforge.registries.IForgeRegistry: id <-> entry lookups over a registry.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The entry's id, null when it is not registered. */
    ResourceLocation getKey(V value);

    /** The entry under that id; an unknown or null id gives the default (air). */
    V getValue(ResourceLocation id);

    /** Every entry, in registration order. */
    Collection<V> getValues();

    boolean containsKey(ResourceLocation id);

    void register(ResourceLocation id, V value);
}
