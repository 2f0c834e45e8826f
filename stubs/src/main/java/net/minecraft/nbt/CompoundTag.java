// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: named NBT values in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    /** Values are Tags, or Strings for string tags; NbtIo converts them. */
    final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, IntTag.m_128679_(value));
    }

    /** put: returns the tag it replaced, or null. */
    public Tag m_128365_(String key, Tag tag) {
        Object old = values.put(key, tag);
        return old instanceof Tag t ? t : null;
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }
}
