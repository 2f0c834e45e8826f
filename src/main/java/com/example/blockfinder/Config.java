package com.example.blockfinder;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config registered by BlockFinder at construction. It declares no entries: palettes, the
 * blacklist, the theme and projects are kept in their own JSON files in the config folder.
 */
public class Config {

    public static final ForgeConfigSpec SPEC = new ForgeConfigSpec.Builder().build();
}
