// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtUtils: a block state as `{Name:"ns:id", Properties:{k:"v"}}`.
package net.minecraft.nbt;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class NbtUtils {
    /** writeBlockState */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                properties.m_128359_(e.getKey().getName(), Property.valueName(e.getValue()));
            }
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }
}
