// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemDisplayContext: how an item model is shown (not drawn here).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
