/* Stand-in host: not Forge's code. A Forge registry over one of the game's registries. */
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> registry;

    @SuppressWarnings("unchecked")
    public ForgeRegistry(MappedRegistry<V> registry) { this.registry = registry; }


    @SuppressWarnings("unchecked")
    @Override public ResourceKey<Registry<V>> getRegistryKey() { return (ResourceKey<Registry<V>>) registry.key(); }
    @Override public V getValue(ResourceLocation id) { return registry.get(id); }
    @Override public ResourceLocation getKey(V value) { return registry.getKey(value); }
    /**
     * An id counts as present whenever get gives non-null, so on a registry whose get falls back
     * to a default value an unknown id reads as present; Forge's registries report only registered
     * ids.
     */
    @Override public boolean containsKey(ResourceLocation id) { return registry.get(id) != null; }
    @Override public void register(ResourceLocation id, V value) { registry.register(ResourceKey.create(getRegistryKey(), id), value); }
}
