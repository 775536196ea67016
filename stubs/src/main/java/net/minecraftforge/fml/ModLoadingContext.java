/* Stand-in host: not Forge's code. The mod being loaded: where its configs and extension points
 * (such as its config screen) are registered. */
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CURRENT = new ThreadLocal<>();

    private final ModContainer container;

    public ModLoadingContext(ModContainer container) { this.container = container; }

    /**
     * Outside a mod's construction this stub gives null, because the loader sets the context only
     * then; Forge's thread-local always holds a context.
     */
    public static ModLoadingContext get() { return CURRENT.get(); }
    public static void set(ModLoadingContext c) { CURRENT.set(c); }

    public ModContainer getActiveContainer() { return container; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, container.getModId() + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        container.addConfig(new ModConfig(type, spec, container.getModId(), fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        container.registerExtensionPoint(point, extension);
    }
}
