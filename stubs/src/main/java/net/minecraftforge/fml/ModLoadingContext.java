// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: keeps the configs and extension points a mod registers.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final Map<ModConfig.Type, IConfigSpec<?>> configs = new HashMap<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /**
     * The stub only records the spec by type, so a later spec of that type replaces it; Forge also
     * creates a config file for it.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.put(type, spec);
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }
}
