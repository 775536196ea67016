/* Stand-in host: not Minecraft's code. A set of registry entries: listed ones, or a tag's members. */
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    boolean m_203333_(Holder<T> holder);

    default boolean contains(Holder<T> holder) { return m_203333_(holder); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    record Direct<T>(List<Holder<T>> holders) implements HolderSet<T> {
        @Override public boolean m_203333_(Holder<T> holder) { return holders.contains(holder); }
    }

    record Named<T>(TagKey<T> key) implements HolderSet<T> {
        @Override public boolean m_203333_(Holder<T> holder) { return holder.m_203656_(key); }
    }
}
