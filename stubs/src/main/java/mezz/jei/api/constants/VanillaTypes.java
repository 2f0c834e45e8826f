// Stand-in for JEI's mezz.jei.api.constants.VanillaTypes: the built-in ingredient kinds.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class VanillaTypes {
    public static final IIngredientTypeWithSubtypes<Item, ItemStack> ITEM_STACK = new IIngredientTypeWithSubtypes<>() {
    };
}
