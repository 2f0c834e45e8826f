// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BlockItem: the item that places a block.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The block's name (`block.<ns>.<path>`). */
    @Override
    public Component m_41466_() {
        return block.m_49954_();
    }
}
