// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: the block and item registries
// (id <-> entry both ways, registration order kept, unknown id -> default). ForgeRegistries views the same stores.
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.IForgeRegistry;

public class BuiltInRegistries {
    /** BLOCK, default minecraft:air. */
    public static final DefaultedRegistry<Block> f_256975_ = new Store<>(new ResourceLocation("air"));
    /** ITEM, default minecraft:air. */
    public static final DefaultedRegistry<Item> ITEM = new Store<>(new ResourceLocation("air"));

    /** Reading a registry first makes sure the vanilla blocks and items are registered. */
    private static void bootstrap() {
        Object air = Blocks.f_50016_;
        Object airItem = Items.f_41852_;
    }

    private static final class Store<T> implements DefaultedRegistry<T>, IForgeRegistry<T> {
        private final ResourceLocation defaultId;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

        Store(ResourceLocation defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public void register(ResourceLocation id, T value) {
            byId.put(id, value);
            byValue.put(value, id);
        }

        @Override
        public boolean containsKey(ResourceLocation id) {
            bootstrap();
            return byId.containsKey(id);
        }

        @Override
        public ResourceLocation getKey(T value) {
            bootstrap();
            // An unregistered value gives null here, whereas the game's defaulted registry answers
            // with its default key.
            return byValue.get(value);
        }

        @Override
        public T getValue(ResourceLocation id) {
            bootstrap();
            T value = id == null ? null : byId.get(id);
            return value != null ? value : byId.get(defaultId);
        }

        @Override
        public Collection<T> getValues() {
            bootstrap();
            return Collections.unmodifiableCollection(byId.values());
        }

        @Override
        public HolderLookup.RegistryLookup<T> m_255303_() {
            return id -> {
                bootstrap();
                return Optional.ofNullable(byId.get(id));
            };
        }
    }
}
