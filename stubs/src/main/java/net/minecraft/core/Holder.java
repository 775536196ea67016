/* Stand-in host: not Minecraft's code. A registry entry with its key and the tags it is in. */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    boolean m_203656_(TagKey<T> tag);
    Optional<ResourceKey<T>> m_203543_();

    default T value() { return m_203334_(); }
    default boolean is(TagKey<T> tag) { return m_203656_(tag); }

    static <T> Holder<T> direct(T value) { return new Reference<>(null, value); }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new CopyOnWriteArraySet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        public void bind(T v) { this.value = v; }
        public Set<TagKey<T>> tags() { return tags; }

        /**
         * An unbound value gives null in this stub. Minecraft throws when a reference's value is
         * read before it is bound.
         */
        @Override public T m_203334_() { return value; }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
        @Override public String toString() { return "Reference{" + (key == null ? value : key.location()) + "}"; }
    }
}
