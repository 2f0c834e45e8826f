/*
 * Registers with JEI under a fixed uid and keeps the runtime JEI hands over in a static field,
 * which JeiIntegrationHelper reads.
 */
package com.example.blockfinder.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class BlockFinderJEIPlugin implements IModPlugin {

    /**
     * Stays null until JEI supplies its runtime.
     */
    public static IJeiRuntime jeiRuntime = null;

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.m_214293_("blockpalettestudio", "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        BlockFinderJEIPlugin.jeiRuntime = jeiRuntime;
    }
}
