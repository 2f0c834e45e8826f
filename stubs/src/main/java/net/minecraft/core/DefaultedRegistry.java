// Stand-in for Minecraft 1.20.1's net.minecraft.core.DefaultedRegistry: a registry that answers unknown ids with its default.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
