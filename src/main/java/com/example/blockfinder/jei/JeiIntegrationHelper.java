/*
 * Opens JEI's recipe screen focused on a block's item, either as a recipe output or as an
 * ingredient. Each public method checks that JEI is loaded and its runtime has been stored. It
 * then delegates to the nested class and discards any Throwable, so a failure never reaches the
 * caller.
 */
package com.example.blockfinder.jei;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModList;

public class JeiIntegrationHelper {

    public static boolean isJeiAvailable() {
        // Both checks are needed, because the mod can be loaded before JEI has delivered its
        // runtime.
        return ModList.get().isLoaded("jei") && BlockFinderJEIPlugin.jeiRuntime != null;
    }

    public static void showRecipe(Block block) {
        if (!isJeiAvailable() || block == null) return;
        try {
            // Catching Throwable also covers errors, not just exceptions, so on any failure the
            // call quietly does nothing.
            JeiInternal.showRecipe(block);
        } catch (Throwable ignored) {
        }
    }

    public static void showUsage(Block block) {
        if (!isJeiAvailable() || block == null) return;
        try {
            JeiInternal.showUsage(block);
        } catch (Throwable ignored) {
        }
    }

    // Keeps the JEI API calls in a separate class that is only touched once JEI is known to be present
    private static class JeiInternal {
        @SuppressWarnings("removal")
        private static void showRecipe(Block block) {
            // The OUTPUT focus shows recipes that produce the block's item, while showUsage uses
            // INPUT to show recipes that consume it.
            IFocusFactory focusFactory = BlockFinderJEIPlugin.jeiRuntime.getJeiHelpers().getFocusFactory();
            BlockFinderJEIPlugin.jeiRuntime.getRecipesGui().show(
                focusFactory.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, new ItemStack(block))
            );
        }

        @SuppressWarnings("removal")
        private static void showUsage(Block block) {
            IFocusFactory focusFactory = BlockFinderJEIPlugin.jeiRuntime.getJeiHelpers().getFocusFactory();
            BlockFinderJEIPlugin.jeiRuntime.getRecipesGui().show(
                focusFactory.createFocus(RecipeIngredientRole.INPUT, VanillaTypes.ITEM_STACK, new ItemStack(block))
            );
        }
    }
}
