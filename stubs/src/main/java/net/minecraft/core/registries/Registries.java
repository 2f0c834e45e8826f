// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.Registries: registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only the block registry key exists here, unlike the game's class, which keys every registry.
 */
public class Registries {
    /** minecraft:block */
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.createRegistryKey(new ResourceLocation("block"));
}
