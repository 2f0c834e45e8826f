// Stand-in for JEI's mezz.jei.api.IModPlugin: a JEI plugin; gets the runtime once JEI is ready.
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    }
}
