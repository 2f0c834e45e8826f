// Stand-in for JEI's mezz.jei.api.recipe.IFocus: an ingredient looked up in a role.
package mezz.jei.api.recipe;

public interface IFocus<V> {
}
