package com.example.blockfinder;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Filter state shared by the search grid, the palette suggestions and the gradients. All state is
 * static and in memory only, so it lasts until the game closes and is not saved.
 */
public class BlockFilter {

    /**
     * Declaration order is the button order in the filter view. A block belongs to a category when
     * its registry path matches that category's names, so one block can be in several (stone_slab
     * is both STONE and SLAB).
     */
    public enum Category {
        WOOD,
        STONE,
        ORES,
        DIRT_NATURE,
        PLANTS,
        GLASS,
        TERRACOTTA,
        CONCRETE,
        WOOL,
        CARPET,
        DECORATION,
        FUNCTIONAL,
        REDSTONE,
        SLAB,
        STAIR,
        WALL,
        FENCE;

        /**
         * Translation key gui.blockfinder.category.<lower-case constant name>, e.g.
         * gui.blockfinder.category.dirt_nature.
         */
        public Component getDisplayName() {
            return Component.m_237115_("gui.blockfinder.category." + name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * The filter view moves a category from neutral to included to excluded and back, so a
     * category is never in both sets.
     */
    public static final Set<Category> includedCategories = EnumSet.noneOf(Category.class);
    public static final Set<Category> excludedCategories = EnumSet.noneOf(Category.class);

    /**
     * While isAllMods is true every namespace passes and selectedModIds is not read. Otherwise
     * only the namespaces in selectedModIds pass, so an empty set lets nothing through.
     */
    public static boolean isAllMods = true;
    public static final Set<String> selectedModIds = new HashSet<>();

    /**
     * Namespaces of every registered block, collected fresh on each call in one pass over the
     * registry.
     */
    public static Set<String> getAvailableModIds() {
        Set<String> modIds = new HashSet<>();
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key != null) modIds.add(key.m_135827_());
        }
        return modIds;
    }

    public static boolean isModSelected(String modId) {
        return isAllMods || selectedModIds.contains(modId);
    }

    /**
     * From the all-mods state, the first toggle switches to an explicit selection of every
     * available namespace except modId. After that it adds or removes just modId.
     */
    public static void toggleMod(String modId) {
        if (isAllMods) {
            isAllMods = false;
            selectedModIds.clear();
            selectedModIds.addAll(getAvailableModIds());
            selectedModIds.remove(modId);
        } else if (selectedModIds.contains(modId)) {
            selectedModIds.remove(modId);
        } else {
            selectedModIds.add(modId);
        }
    }

    public static void selectAllMods() {
        isAllMods = true;
        selectedModIds.clear();
    }

    public static void clearAllMods() {
        isAllMods = false;
        selectedModIds.clear();
    }

    /**
     * Checks, in order: the blacklist, the namespace, the excluded categories, then the included
     * ones. With no included category every remaining block passes; otherwise a block must be in
     * at least one of them. A block without a registry key has no namespace and never passes.
     */
    public static boolean passesFilter(Block block) {
        if (PaletteManager.isBlacklisted(block)) return false;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return false;
        if (!isModSelected(key.m_135827_())) return false;

        String path = key.m_135815_();
        for (Category cat : excludedCategories) {
            if (isInCategory(cat, path)) return false;
        }
        if (includedCategories.isEmpty()) return true;
        for (Category cat : includedCategories) {
            if (isInCategory(cat, path)) return true;
        }
        return false;
    }

    /**
     * Matches a registry path against the names of one category. The names follow vanilla's
     * naming, so modded blocks that name themselves the same way are sorted along with it.
     */
    private static boolean isInCategory(Category cat, String path) {
        switch (cat) {
            case WOOD:
                return endsWithAny(path, "_log", "_planks", "_wood", "_stem", "_hyphae")
                        && !path.equals("mushroom_stem");
            case STONE:
                // redstone, glowstone and the like are named after stone but are not stone.
                return containsAny(path, "stone", "granite", "diorite", "andesite", "deepslate", "tuff",
                        "calcite", "basalt", "bricks", "prismarine", "purpur", "quartz", "obsidian")
                        && !containsAny(path, "redstone", "glowstone", "lodestone", "grindstone", "stonecutter")
                        && !path.endsWith("_ore");
            case ORES:
                return path.endsWith("_ore") || path.equals("ancient_debris")
                        || (path.startsWith("raw_") && path.endsWith("_block"));
            case DIRT_NATURE:
                return containsAny(path, "dirt", "podzol", "mycelium", "gravel", "clay", "snow", "nylium",
                        "netherrack", "soul_soil", "farmland")
                        || endsWithAny(path, "sand", "mud", "ice")
                        || path.equals("grass_block") || path.startsWith("moss_");
            case PLANTS:
                return containsAny(path, "leaves", "sapling", "flower", "tulip", "fern", "vine", "mushroom",
                        "bush", "roots", "kelp", "coral", "cactus", "sugar_cane", "dandelion", "poppy", "orchid",
                        "allium", "bluet", "daisy", "lily", "rose", "peony", "lilac", "azalea", "dripleaf",
                        "blossom", "fungus", "sprouts", "wart", "pitcher", "sea_pickle", "lichen", "cocoa",
                        "wheat", "carrots", "potatoes", "beetroots", "melon", "pumpkin")
                        || (path.contains("grass") && !path.equals("grass_block"))
                        || path.equals("bamboo") || path.equals("bamboo_sapling");
            case GLASS:
                return path.contains("glass");
            case TERRACOTTA:
                return path.contains("terracotta");
            case CONCRETE:
                return path.contains("concrete");
            case WOOL:
                return path.endsWith("_wool");
            case CARPET:
                return path.endsWith("carpet");
            case DECORATION:
                return containsAny(path, "lantern", "candle", "banner", "flower_pot", "potted_", "decorated_pot",
                        "skull", "bell", "end_rod", "glowstone", "shroomlight", "froglight", "bookshelf",
                        "amethyst_cluster", "_bud")
                        || endsWithAny(path, "torch", "_head", "_sign", "_bed")
                        || path.equals("chain");
            case FUNCTIONAL:
                return containsAny(path, "crafting_table", "furnace", "smoker", "chest", "barrel", "anvil",
                        "_table", "loom", "stonecutter", "grindstone", "composter", "cauldron", "lectern",
                        "brewing_stand", "beacon", "shulker_box", "jukebox", "respawn_anchor", "lodestone",
                        "conduit", "beehive", "bee_nest", "campfire");
            case REDSTONE:
                return containsAny(path, "redstone", "repeater", "comparator", "piston", "observer", "dispenser",
                        "dropper", "hopper", "lever", "button", "pressure_plate", "tripwire", "daylight_detector",
                        "sculk_sensor", "note_block", "lightning_rod", "door")
                        || path.endsWith("rail") || path.equals("target") || path.equals("tnt");
            case SLAB:
                return path.endsWith("_slab");
            case STAIR:
                return path.endsWith("_stairs");
            case WALL:
                return path.endsWith("_wall");
            case FENCE:
                return path.contains("fence");
            default:
                return false;
        }
    }

    private static boolean containsAny(String path, String... names) {
        for (String name : names) {
            if (path.contains(name)) return true;
        }
        return false;
    }

    private static boolean endsWithAny(String path, String... names) {
        for (String name : names) {
            if (path.endsWith(name)) return true;
        }
        return false;
    }
}
