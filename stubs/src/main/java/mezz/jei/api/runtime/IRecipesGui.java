// Stand-in for JEI's mezz.jei.api.runtime.IRecipesGui: the recipe screen.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    /** Opens the recipes (output focus) or uses (input focus) of the focused ingredient. */
    <V> void show(IFocus<V> focus);
}
