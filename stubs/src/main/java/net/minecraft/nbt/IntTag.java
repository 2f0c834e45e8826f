// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag: an NBT int.
package net.minecraft.nbt;

public class IntTag implements Tag {
    final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }
}
