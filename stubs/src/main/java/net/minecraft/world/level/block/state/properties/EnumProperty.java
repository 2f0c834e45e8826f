// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.EnumProperty: a property over enum values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    EnumProperty(String name, List<T> values) {
        super(name, values);
    }
}
