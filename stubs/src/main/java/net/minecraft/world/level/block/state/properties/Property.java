// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Property: a named block-state
// property with its possible values (the first listed value is a block's default).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    /** The value with that serialized name (e.g. `north`), if this property has it. */
    public Optional<T> getValue(String valueName) {
        return values.stream().filter(v -> valueName(v).equals(valueName)).findFirst();
    }

    /** A value's serialized name: the lower-case enum name (`north`, `bottom`, `inner_left`, `x`). */
    public static String valueName(Comparable<?> value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
