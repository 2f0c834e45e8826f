// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: the plain items the mod names (block items are
// registered by Blocks under their block's id).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item());
    public static final Item f_42447_ = register("water_bucket", new Item(1));
    public static final Item f_42448_ = register("lava_bucket", new Item(1));

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
