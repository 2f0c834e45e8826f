// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Half: top or bottom half.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
