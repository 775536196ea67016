/* Stand-in host: not Forge's code. A loaded mod: its id, its event bus, configs and extension points. */
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final java.nio.file.Path root;
    private final EventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensions = new LinkedHashMap<>();

    public ModContainer(String modId, java.nio.file.Path root) {
        this.modId = modId;
        this.root = root;
        this.eventBus = new EventBus(modId);
    }

    public String getModId() { return modId; }
    /** The root of the mod's file (its classes and resources), or null for the game itself. */
    public java.nio.file.Path getRoot() { return root; }
    public IEventBus getEventBus() { return eventBus; }
    public List<ModConfig> getConfigs() { return configs; }

    void addConfig(ModConfig c) { configs.add(c); }

    <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { extensions.put(point, extension); }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensions.get(point);
        return s == null ? Optional.empty() : Optional.of((T) s.get());
    }
}
