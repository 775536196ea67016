/* Stand-in host: not Minecraft's code. A registry: ids to values, with holders and tags. */
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends HolderGetter<T> {
    ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);


    @Override default Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return m_203636_(key); }

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    Collection<Holder.Reference<T>> holders();

    default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return m_203636_(ResourceKey.create(key(), id));
    }
}
