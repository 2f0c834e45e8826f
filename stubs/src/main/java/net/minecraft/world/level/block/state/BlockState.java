// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: an immutable block state, one
// canonical instance per combination of property values (so identity equality holds).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

    /** Made by Block, which shares one table of all its states between them. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
        this.table = table;
    }

    public Block m_60734_() {
        return block;
    }

    /** The property values, properties sorted by name. */
    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    /** isAir: air, cave_air, void_air. */
    public boolean m_60795_() {
        return block == Blocks.f_50016_ || block == Blocks.f_50627_ || block == Blocks.f_50626_;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** canBeReplaced: the air blocks, water and lava. */
    public boolean m_247087_() {
        return m_60795_() || block == Blocks.f_49990_ || block == Blocks.f_49991_;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** setValue: throws IllegalArgumentException for a property the block lacks or a value it does not allow. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return table.get(m);
    }

    /** rotate: horizontal facings turn; an x/z axis swaps on quarter turns. */
    public BlockState m_60717_(Rotation rotation) {
        int turns = rotation.ordinal();
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.replaceAll((p, v) -> {
            if (v instanceof Direction d && d.m_122434_().m_122479_()) {
                for (int i = 0; i < turns; i++) d = d.m_122427_();
                return d;
            }
            if (v instanceof Direction.Axis a && a != Direction.Axis.Y && turns % 2 == 1) {
                return a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            }
            return v;
        });
        return table.get(m);
    }

    /** mirror: facings across the mirror flip; a stair corner changes hand. */
    public BlockState m_60715_(Mirror mirror) {
        if (mirror == Mirror.NONE) return this;
        Direction.Axis flipped = mirror == Mirror.LEFT_RIGHT ? Direction.Axis.Z : Direction.Axis.X;
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.replaceAll((p, v) -> {
            if (v instanceof Direction d && d.m_122434_() == flipped) return d.m_122427_().m_122427_();
            if (v == StairsShape.INNER_LEFT) return StairsShape.INNER_RIGHT;
            if (v == StairsShape.INNER_RIGHT) return StairsShape.INNER_LEFT;
            if (v == StairsShape.OUTER_LEFT) return StairsShape.OUTER_RIGHT;
            if (v == StairsShape.OUTER_RIGHT) return StairsShape.OUTER_LEFT;
            return v;
        });
        return table.get(m);
    }

    @Override
    public String toString() {
        return BlockStateParser.m_116769_(this);
    }
}
