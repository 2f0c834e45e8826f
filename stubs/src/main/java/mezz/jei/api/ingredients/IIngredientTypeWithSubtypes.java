// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientTypeWithSubtypes: a kind of ingredient with a base type.
package mezz.jei.api.ingredients;

public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
}
