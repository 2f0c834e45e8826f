// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.MultiPlayerGameMode: inventory requests of the player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** handlePickItem: swaps that inventory slot with the selected hotbar slot. */
    public void m_105206_(int slot) {
        Inventory inv = minecraft.f_91074_.m_150109_();
        ItemStack picked = inv.m_8020_(slot);
        inv.m_6836_(slot, inv.m_8020_(inv.f_35977_));
        inv.m_6836_(inv.f_35977_, picked);
    }

    /** handleCreativeModeItemAdd: puts the stack in that menu slot (36-44 are hotbar slots 0-8, 9-35 the main inventory). */
    public void m_105241_(ItemStack stack, int slot) {
        minecraft.f_91074_.m_150109_().m_6836_(slot >= 36 ? slot - 36 : slot, stack);
    }
}
