// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu: an open menu (nothing to sync here).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** broadcastChanges: does nothing (client and server share the inventory). */
    public void m_38946_() {
    }
}
