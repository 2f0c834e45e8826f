// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: an item and a count.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.m_5456_();
        this.count = count;
    }

    /** isEmpty: air or a count of zero or less. */
    public boolean m_41619_() {
        return item == Items.f_41852_ || count <= 0;
    }

    /** getItem: air when empty. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getCount: 0 when empty. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
