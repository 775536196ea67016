/* Stand-in host: not Minecraft's code. A state of an owner (a block or fluid): the values of its
 * properties. States are shared, so two equal states are the same object. */
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, S> table;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values,
                          Map<Map<Property<?>, Comparable<?>>, S> table,
                          BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.values = values;
        this.table = table;
        this.factory = factory;
    }

    /** The shared state of an owner with these values. */
    public static <O, S> S intern(O owner, Map<Property<?>, Comparable<?>> values,
                                  Map<Map<Property<?>, Comparable<?>>, S> table,
                                  BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        // States are created here on first request and cached in the table, which m_61124_ also
        // goes through; Minecraft builds every combination of property values up front and answers
        // m_61124_ from a precomputed neighbour table.
        return table.computeIfAbsent(Map.copyOf(values), v -> factory.apply(owner, v));
    }

    public static <S> Map<Map<Property<?>, Comparable<?>>, S> newTable() { return new ConcurrentHashMap<>(); }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        return intern(owner, next, table, factory);
    }


    @Override
    public String toString() {
        if (values.isEmpty()) return owner.toString();
        StringBuilder b = new StringBuilder(owner.toString()).append('[');
        values.entrySet().stream().sorted(Map.Entry.comparingByKey(java.util.Comparator.comparing(Property::getName)))
                .forEach(e -> b.append(e.getKey().getName()).append('=').append(e.getValue()).append(','));
        b.setLength(b.length() - 1);
        return b.append(']').toString();
    }
}
