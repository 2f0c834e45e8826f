// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: 36 slots (0-8 hotbar) and the selected slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * Only the 36 main slots; Minecraft also counts armor and offhand, giving 41.
 */
public class Inventory {
    public int f_35977_;
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int m_6643_() {
        return items.length;
    }

    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
