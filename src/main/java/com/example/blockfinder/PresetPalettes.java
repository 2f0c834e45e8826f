package com.example.blockfinder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Built-in palettes. They are fixed here and never written to disk; loading one copies its blocks
 * into the active palette.
 */
public class PresetPalettes {

    /**
     * nameKey is the translation key preset.<id>. blockIds are registry id strings that callers
     * resolve themselves, skipping any that do not resolve.
     */
    public static class Preset {
        public final String nameKey;
        public final List<String> blockIds;

        private Preset(String nameKey, List<String> blockIds) {
            this.nameKey = nameKey;
            this.blockIds = blockIds;
        }
    }

    /**
     * Keyed by preset id. Insertion order is the display order: the presets view draws and hit-tests
     * the cards by iterating this map separately, so the order must be stable. Each preset holds at
     * most 12 blocks, as a card has room for about 13 icons and the view does not scroll.
     */
    public static final Map<String, Preset> PRESETS = new LinkedHashMap<>();

    static {
        add("medieval",
                "minecraft:cobblestone", "minecraft:mossy_cobblestone", "minecraft:stone_bricks",
                "minecraft:mossy_stone_bricks", "minecraft:cracked_stone_bricks", "minecraft:andesite",
                "minecraft:spruce_log", "minecraft:stripped_spruce_log", "minecraft:spruce_planks",
                "minecraft:dark_oak_planks", "minecraft:deepslate_tiles", "minecraft:white_wool");
        add("modern",
                "minecraft:white_concrete", "minecraft:light_gray_concrete", "minecraft:gray_concrete",
                "minecraft:black_concrete", "minecraft:smooth_quartz", "minecraft:quartz_block",
                "minecraft:polished_andesite", "minecraft:polished_diorite", "minecraft:smooth_stone",
                "minecraft:glass", "minecraft:light_gray_stained_glass", "minecraft:birch_planks");
        add("rustic",
                "minecraft:oak_log", "minecraft:stripped_oak_log", "minecraft:oak_planks",
                "minecraft:spruce_planks", "minecraft:dark_oak_log", "minecraft:cobblestone",
                "minecraft:mossy_cobblestone", "minecraft:packed_mud", "minecraft:mud_bricks",
                "minecraft:hay_block", "minecraft:bricks", "minecraft:barrel");
        add("nether",
                "minecraft:netherrack", "minecraft:nether_bricks", "minecraft:red_nether_bricks",
                "minecraft:blackstone", "minecraft:polished_blackstone_bricks", "minecraft:gilded_blackstone",
                "minecraft:basalt", "minecraft:crimson_planks", "minecraft:warped_planks",
                "minecraft:nether_wart_block", "minecraft:magma_block", "minecraft:shroomlight");
        add("ocean",
                "minecraft:prismarine", "minecraft:prismarine_bricks", "minecraft:dark_prismarine",
                "minecraft:sea_lantern", "minecraft:tube_coral_block", "minecraft:brain_coral_block",
                "minecraft:bubble_coral_block", "minecraft:dried_kelp_block", "minecraft:sand",
                "minecraft:light_blue_stained_glass", "minecraft:cyan_terracotta", "minecraft:blue_ice");
        add("desert",
                "minecraft:sand", "minecraft:sandstone", "minecraft:smooth_sandstone",
                "minecraft:cut_sandstone", "minecraft:chiseled_sandstone", "minecraft:red_sand",
                "minecraft:red_sandstone", "minecraft:smooth_red_sandstone", "minecraft:terracotta",
                "minecraft:orange_terracotta", "minecraft:yellow_terracotta", "minecraft:acacia_planks");
    }

    private static void add(String id, String... blockIds) {
        PRESETS.put(id, new Preset("preset." + id, List.of(blockIds)));
    }
}
