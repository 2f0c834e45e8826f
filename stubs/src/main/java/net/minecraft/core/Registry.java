// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: a registry, here only its lookup view.
package net.minecraft.core;

public interface Registry<T> {
    /** asLookup */
    HolderLookup.RegistryLookup<T> m_255303_();
}
