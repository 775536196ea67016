/* Stand-in host: not Forge's code. The mods found at start: by id. */
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

public class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(List<ModContainer> mods) {
        for (ModContainer m : mods) this.mods.put(m.getModId(), m);
    }

    /** Null until the mods have been found. */
    public static ModList get() { return instance; }

    public static ModList of(List<ModContainer> mods) {
        instance = new ModList(mods);
        return instance;
    }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public java.util.Optional<ModContainer> getModContainerById(String modId) { return java.util.Optional.ofNullable(mods.get(modId)); }
    public List<ModContainer> getMods() { return List.copyOf(mods.values()); }
}
