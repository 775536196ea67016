/* Stand-in host: not DataFixerUpper's code. DynamicOps over gson JsonElement trees. */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * DataFixerUpper's JsonOps takes a compressed flag in its constructor and also offers a
     * COMPRESSED instance; this stub has only the plain mode.
     */
    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement emptyMap() {
        return new JsonObject();
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (!(input instanceof JsonArray array)) return DataResult.error(() -> "Not a json array: " + input);
        List<JsonElement> list = new ArrayList<>(array.size());
        array.forEach(list::add);
        return DataResult.success(list);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a json object: " + input);
        Map<String, JsonElement> map = new LinkedHashMap<>();
        object.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a json object: " + input);
        JsonElement value = object.get(key);
        if (value == null) return DataResult.error(() -> "No key " + key + " in " + input);
        return DataResult.success(value);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, String key, JsonElement value) {
        if (map == null || map.isJsonNull()) {
            JsonObject fresh = new JsonObject();
            fresh.add(key, value);
            return DataResult.success(fresh);
        }
        if (!(map instanceof JsonObject object)) return DataResult.error(() -> "Not a json object: " + map);
        JsonObject copy = new JsonObject();
        object.entrySet().forEach(e -> copy.add(e.getKey(), e.getValue()));
        copy.add(key, value);
        return DataResult.success(copy);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
