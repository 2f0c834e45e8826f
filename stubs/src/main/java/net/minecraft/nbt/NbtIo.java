// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtIo: writes a gzip NBT file (through adventure-nbt).
package net.minecraft.nbt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public class NbtIo {
    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        BinaryTagIO.writer().write((CompoundBinaryTag) convert(tag), file.toPath(), BinaryTagIO.Compression.GZIP);
    }

    private static BinaryTag convert(Object value) {
        if (value instanceof String s) return StringBinaryTag.stringBinaryTag(s);
        if (value instanceof IntTag i) return IntBinaryTag.intBinaryTag(i.value);
        if (value instanceof ListTag list) {
            List<BinaryTag> out = new ArrayList<>();
            for (Tag t : list) out.add(convert(t));
            return ListBinaryTag.from(out);
        }
        // Only string, int, list and compound values convert; any other Tag reaches this cast and
        // throws ClassCastException, whereas the game writes every tag type.
        CompoundBinaryTag.Builder builder = CompoundBinaryTag.builder();
        ((CompoundTag) value).values.forEach((k, v) -> builder.put(k, convert(v)));
        return builder.build();
    }
}
