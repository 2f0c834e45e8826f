// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole: the role an ingredient plays in a recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
