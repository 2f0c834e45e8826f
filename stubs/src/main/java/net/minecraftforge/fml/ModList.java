// Stand-in for Forge's net.minecraftforge.fml.ModList: the loaded mods (fixed here).
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = Set.of("minecraft", "forge", "jei", "blockpalettestudio");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
