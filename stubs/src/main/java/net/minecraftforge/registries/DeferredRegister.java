/* Stand-in host: not Forge's code. Entries a mod queues for a registry; they are created and
 * registered when that registry's event fires on the mod's bus. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegister;

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) {
        this.key = key;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegister) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modid, name));
        // Nothing here checks for a name that is already queued, whereas Forge throws
        // IllegalArgumentException on a duplicate registration.
        entries.put(ro, sup);
        return ro;
    }

    /**
     * A second call here adds a second listener, whereas Forge throws IllegalStateException when a
     * DeferredRegister is registered to an event bus more than once.
     */
    public void register(IEventBus bus) {
        bus.addListener((RegisterEvent e) -> {
            if (e.getRegistryKey() != key) return;
            seenRegister = true;
            IForgeRegistry<T> registry = ForgeRegistries.byKey(key);
            entries.forEach((ro, sup) -> {
                T value = sup.get();
                registry.register(ro.getId(), value);
                bind(ro, value);
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static <I> void bind(RegistryObject<I> ro, Object value) { ro.bind((I) value); }
}
