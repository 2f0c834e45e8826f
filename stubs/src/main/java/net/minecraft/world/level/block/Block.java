// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: a block with its canonical block states.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds every state from the properties handed to the constructor, not from Minecraft's block
 * settings and state definition. The default state joins each property's first value, while a
 * Minecraft block may register a different default of its own.
 */
public class Block implements ItemLike {
    private final BlockState defaultState;

    /** Builds one state per combination of property values; the default takes each property's first value. */
    public Block(Property<?>... properties) {
        List<Property<?>> props = new ArrayList<>(List.of(properties));
        props.sort(Comparator.comparing(Property::getName));
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(p, value);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, BlockState> table = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            table.put(combo, new BlockState(this, combo, table));
        }
        defaultState = table.get(combos.get(0));
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /** getName: translatable `block.<ns>.<path>`. */
    public MutableComponent m_49954_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return Component.m_237115_("block." + id.m_135827_() + "." + id.m_135815_());
    }

    /** asItem: the block's item, or Items.f_41852_ (air) when it has none. */
    @Override
    public Item m_5456_() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
