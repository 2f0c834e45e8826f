// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names, registered
// with their vanilla ids, plus register(id) for more blocks. Properties come from the id's suffix.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers a fixed handful of vanilla ids, with states taken from the id's suffix or name.
 * Minecraft's Blocks holds every vanilla block, each with its own class and properties, and has no
 * public register(id). The register(id) here returns the block already registered when an id is
 * taken.
 */
public class Blocks {
    public static final Block f_50016_ = make(new ResourceLocation("air"), false);
    public static final Block f_50069_ = make(new ResourceLocation("stone"), true);
    public static final Block f_50387_ = make(new ResourceLocation("polished_andesite"), true);
    public static final Block f_50440_ = make(new ResourceLocation("grass_block"), true);
    public static final Block f_50652_ = make(new ResourceLocation("cobblestone"), true);
    public static final Block f_50705_ = make(new ResourceLocation("oak_planks"), true);
    public static final Block f_49990_ = make(new ResourceLocation("water"), false);
    public static final Block f_49991_ = make(new ResourceLocation("lava"), false);
    public static final Block f_49996_ = make(new ResourceLocation("iron_ore"), true);
    public static final Block f_49999_ = make(new ResourceLocation("oak_log"), true);
    public static final Block f_50050_ = make(new ResourceLocation("oak_leaves"), true);
    public static final Block f_50058_ = make(new ResourceLocation("glass"), true);
    public static final Block f_50041_ = make(new ResourceLocation("white_wool"), true);
    public static final Block f_50078_ = make(new ResourceLocation("bookshelf"), true);
    public static final Block f_50086_ = make(new ResourceLocation("oak_stairs"), true);
    public static final Block f_50091_ = make(new ResourceLocation("crafting_table"), true);
    public static final Block f_50132_ = make(new ResourceLocation("oak_fence"), true);
    public static final Block f_50147_ = make(new ResourceLocation("white_stained_glass"), true);
    public static final Block f_50204_ = make(new ResourceLocation("yellow_stained_glass"), true);
    public static final Block f_50209_ = make(new ResourceLocation("cyan_stained_glass"), true);
    public static final Block f_50214_ = make(new ResourceLocation("red_stained_glass"), true);
    public static final Block f_50222_ = make(new ResourceLocation("stone_bricks"), true);
    public static final Block f_50223_ = make(new ResourceLocation("mossy_stone_bricks"), true);
    public static final Block f_50224_ = make(new ResourceLocation("cracked_stone_bricks"), true);
    public static final Block f_50274_ = make(new ResourceLocation("cobblestone_wall"), true);
    public static final Block f_50330_ = make(new ResourceLocation("redstone_block"), true);
    public static final Block f_50336_ = make(new ResourceLocation("white_carpet"), true);
    public static final Block f_50352_ = make(new ResourceLocation("terracotta"), true);
    public static final Block f_50404_ = make(new ResourceLocation("stone_slab"), true);
    public static final Block f_50472_ = make(new ResourceLocation("smooth_quartz"), true);
    public static final Block f_50542_ = make(new ResourceLocation("white_concrete"), true);
    public static final Block f_50626_ = make(new ResourceLocation("void_air"), false);
    public static final Block f_50627_ = make(new ResourceLocation("cave_air"), false);
    public static final Block f_50681_ = make(new ResourceLocation("lantern"), true);

    /** Registers one more block (and its item under the same id), as another mod would; an id already taken gives that block. */
    public static Block register(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        if (ForgeRegistries.BLOCKS.containsKey(rl)) return ForgeRegistries.BLOCKS.getValue(rl);
        return make(rl, true);
    }

    private static Block make(ResourceLocation id, boolean withItem) {
        Block block = new Block(propertiesFor(id.m_135815_()));
        ForgeRegistries.BLOCKS.register(id, block);
        if (withItem) ForgeRegistries.ITEMS.register(id, new BlockItem(block));
        return block;
    }

    /** The vanilla-like properties an id implies. */
    private static Property<?>[] propertiesFor(String path) {
        // Minecraft's blocks carry more properties than this returns: stairs, slabs and trapdoors
        // are also waterlogged, and furnaces have lit. Fences, walls, leaves, lanterns, grass and
        // the fluids get none here, though each has its own in Minecraft.
        if (path.endsWith("_stairs")) {
            return new Property<?>[] {BlockStateProperties.f_61374_, BlockStateProperties.f_61402_, BlockStateProperties.f_61398_};
        }
        if (path.endsWith("_slab")) return new Property<?>[] {BlockStateProperties.f_61397_};
        if (path.endsWith("_trapdoor")) return new Property<?>[] {BlockStateProperties.f_61374_, BlockStateProperties.f_61402_};
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_hyphae") || path.endsWith("_pillar")
                || (path.endsWith("_stem") && !path.equals("mushroom_stem"))
                || path.equals("basalt") || path.equals("polished_basalt") || path.equals("deepslate")
                || path.equals("hay_block") || path.equals("bone_block")) {
            return new Property<?>[] {BlockStateProperties.f_61365_};
        }
        if (path.endsWith("_glazed_terracotta") || path.equals("furnace") || path.equals("blast_furnace")
                || path.equals("smoker") || path.equals("chest") || path.equals("trapped_chest")
                || path.equals("ender_chest") || path.equals("carved_pumpkin") || path.equals("jack_o_lantern")
                || path.equals("loom") || path.equals("stonecutter") || path.equals("lectern")) {
            return new Property<?>[] {BlockStateProperties.f_61374_};
        }
        if (path.endsWith("shulker_box") || path.equals("dispenser") || path.equals("dropper")
                || path.equals("observer") || path.equals("piston") || path.equals("sticky_piston")
                || path.equals("barrel") || path.equals("end_rod")) {
            return new Property<?>[] {BlockStateProperties.f_61372_};
        }
        return new Property<?>[0];
    }
}
