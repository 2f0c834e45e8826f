// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.blocks.BlockStateParser: block states to and from
// `ns:id[prop=value,...]`.
package net.minecraft.commands.arguments.blocks;

import java.util.Map;
import java.util.StringJoiner;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockStateParser {

    /** parseForBlock: reads `ns:id` and an optional `[prop=value,...]`; unknown block, property or value throws. */
    public static BlockStateParser.BlockResult m_234691_(HolderLookup<Block> lookup, StringReader reader, boolean allowNbt)
            throws CommandSyntaxException {
        // allowNbt is ignored here: a `{` only ends the id and NBT is never read, whereas the game
        // parses block entity NBT when it is allowed.
        String id = readUntil(reader, "[{ ");
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Block block = rl == null ? null : lookup.find(rl).orElse(null);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        BlockState state = block.m_49966_();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                String name = readUntil(reader, "=,]");
                Property<?> property = null;
                for (Property<?> p : state.getValues().keySet()) {
                    if (p.getName().equals(name)) property = p;
                }
                if (property == null) {
                    throw new CommandSyntaxException("Block " + rl + " does not have property '" + name + "'");
                }
                if (!reader.canRead() || reader.read() != '=') {
                    throw new CommandSyntaxException("Expected value for property '" + name + "' on block " + rl);
                }
                // Naming a property twice keeps the last value here, whereas the game rejects a
                // duplicate property with a syntax error.
                state = withValue(state, property, readUntil(reader, ",]"), rl);
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw new CommandSyntaxException("Expected closing ] for block state properties");
            reader.skip();
        }
        return new BlockResult(state);
    }

    /** serialize: `minecraft:oak_stairs[facing=north,half=bottom,shape=straight]`, no brackets without properties. */
    public static String m_116769_(BlockState state) {
        String id = String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
        if (state.getValues().isEmpty()) return id;
        StringJoiner props = new StringJoiner(",", "[", "]");
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            props.add(e.getKey().getName() + "=" + Property.valueName(e.getValue()));
        }
        return id + props;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value,
            ResourceLocation block) throws CommandSyntaxException {
        T v = property.getValue(value).orElseThrow(() -> new CommandSyntaxException(
                "Block " + block + " does not accept '" + value + "' for " + property.getName() + " property"));
        return state.m_61124_(property, v);
    }

    private static String readUntil(StringReader reader, String stops) {
        StringBuilder sb = new StringBuilder();
        while (reader.canRead() && stops.indexOf(reader.peek()) < 0) sb.append(reader.read());
        return sb.toString();
    }

    public record BlockResult(BlockState f_234748_) {
    }
}
