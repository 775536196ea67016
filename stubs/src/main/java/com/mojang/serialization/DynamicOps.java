/* Stand-in host: not DataFixerUpper's code. Reads and builds values of one serialized format (T). */
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    /** The value meaning "nothing yet"; encoders start from it. */
    T empty();

    T createString(String value);

    T createList(List<T> elements);

    T emptyMap();

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map value, in order. */
    DataResult<Map<String, T>> getMap(T input);

    /** One field of a map value; an error if the input is not a map or lacks the key. */
    DataResult<T> get(T input, String key);

    /** A map like {@code map} (or a new one if it is {@link #empty()}) with {@code key} set to {@code value}. */
    DataResult<T> mergeToMap(T map, String key, T value);

    /** Places a non-map value into a prefix, which must be {@link #empty()}. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (prefix == null || prefix.equals(empty())) return DataResult.success(value);
        return DataResult.error(() -> "Cannot merge " + value + " into non-empty prefix " + prefix);
    }
}
