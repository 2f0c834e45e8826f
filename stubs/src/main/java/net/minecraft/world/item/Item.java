// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item kind with its stack size and name.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    /** Each block's item, filled by BlockItem. */
    protected static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;

    public Item() {
        this(64);
    }

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** The block's item, or Items.f_41852_ (air) when it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.f_41852_);
    }

    /** getDescription: translatable `item.<ns>.<path>` (block items: `block.<ns>.<path>`). */
    public Component m_41466_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237115_("item." + id.m_135827_() + "." + id.m_135815_());
    }

    public int m_41459_() {
        return maxStackSize;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }
}
