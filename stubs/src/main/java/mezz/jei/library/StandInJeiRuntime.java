// Stand-in for JEI's runtime (the launcher hands it to @JeiPlugin classes): foci are built for real;
// showing one prints the item whose recipes or uses were asked for.
package mezz.jei.library;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class StandInJeiRuntime implements IJeiRuntime, IJeiHelpers, IRecipesGui, IFocusFactory {

    public record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V value) implements IFocus<V> {
    }

    public StandInJeiRuntime() {
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IRecipesGui getRecipesGui() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        return new Focus<>(role, ingredientType, ingredient);
    }

    @Override
    public <V> void show(IFocus<V> focus) {
        // Only foci made by createFocus and holding an ItemStack pass these casts; JEI's show
        // takes a focus of any ingredient type.
        Focus<V> f = (Focus<V>) focus;
        String item = String.valueOf(ForgeRegistries.ITEMS.getKey(((ItemStack) f.value()).m_41720_()));
        System.out.println(f.role() == RecipeIngredientRole.OUTPUT ? "[jei] recipes for " + item : "[jei] uses of " + item);
    }
}
