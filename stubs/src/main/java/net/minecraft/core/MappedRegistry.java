/* Stand-in host: not Minecraft's code. A registry kept in insertion order. */
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<T, Holder.Reference<T>> byValue = Collections.synchronizedMap(new IdentityHashMap<>());

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        return Optional.ofNullable(byId.get(k.location()));
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }


    @Override
    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        // There is no freeze check here. Minecraft's registry refuses registrations once it is
        // frozen.
        if (byId.containsKey(k.location())) throw new IllegalStateException("Duplicate registration " + k);
        Holder.Reference<T> h = new Holder.Reference<>(k, value);
        byId.put(k.location(), h);
        byValue.put(value, h);
        return h;
    }

    @Override
    public Collection<Holder.Reference<T>> holders() {
        synchronized (byId) { return java.util.List.copyOf(byId.values()); }
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
