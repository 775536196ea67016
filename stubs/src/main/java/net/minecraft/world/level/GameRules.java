/* Stand-in host: not Minecraft's code. A level's game rules; the stand-in keeps the true/false ones. */
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() { return id; }
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        public void set(boolean v) { value = v; }
    }

    /**
     * Only three true/false rules are registered here, while Minecraft's GameRules also holds
     * integer rules and many more keys.
     */
    public static final Map<String, Key<BooleanValue>> KEYS = new LinkedHashMap<>();

    private static Key<BooleanValue> register(String id, boolean def) {
        Key<BooleanValue> k = new Key<>(id, def);
        KEYS.put(id, k);
        return k;
    }

    public static final Key<BooleanValue> f_46134_ = register("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = f_46134_;
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = register("doWeatherCycle", true);

    private final Map<Key<BooleanValue>, BooleanValue> values = new LinkedHashMap<>();

    public GameRules() {
        for (Key<BooleanValue> k : KEYS.values()) values.put(k, new BooleanValue(k.defaultValue));
    }

    public BooleanValue getRule(Key<BooleanValue> key) { return values.get(key); }
    public boolean m_46207_(Key<BooleanValue> key) { return values.get(key).get(); }
    public boolean getBoolean(Key<BooleanValue> key) { return m_46207_(key); }
}
