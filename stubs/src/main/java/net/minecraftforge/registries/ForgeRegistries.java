// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistries: the block and item registries
// (the same stores as BuiltInRegistries).
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

@SuppressWarnings("unchecked")
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = (IForgeRegistry<Block>) BuiltInRegistries.f_256975_;
    public static final IForgeRegistry<Item> ITEMS = (IForgeRegistry<Item>) BuiltInRegistries.ITEM;
}
