/* Stand-in host: not Forge's code. Finds the mods (by their META-INF/mods.toml on the class path and
 * in the game folder's mods/), constructs each @Mod class with its own event bus in its loading
 * context, registers its @Mod.EventBusSubscriber classes for the running side, loads the configs,
 * fires the registry events and then common setup. */
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.MixinAgent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** A mod found in a mods.toml: its file's root, id and version. */
    private record Found(Path root, String modId, String version) {}

    private ModLoader() {}

    /** Finds, constructs and sets up every mod; the mods' containers, in load order. */
    public static List<ModContainer> loadMods(Path gameDir) throws Exception {
        List<Found> found = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) found.addAll(read(root(tomls.nextElement())));
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> jars = Files.list(modsDir)) {
                for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
                    if (MixinAgent.active()) MixinAgent.addToClassPath(new JarFile(jar.toFile()));
                    FileSystem fs = FileSystems.newFileSystem(jar);
                    found.addAll(read(fs.getPath("/")));
                }
            }
        }
        List<ModContainer> mods = new ArrayList<>();
        mods.add(new ModContainer("minecraft", null));
        mods.add(new ModContainer("forge", null));
        Map<ModContainer, Found> files = new LinkedHashMap<>();
        for (Found f : found) {
            ModContainer c = new ModContainer(f.modId(), f.root());
            mods.add(c);
            files.put(c, f);
            LOGGER.info("Found mod {} {} in {}", f.modId(), f.version(), f.root());
        }
        ModList.of(mods);

        for (Map.Entry<ModContainer, Found> e : files.entrySet()) construct(e.getKey(), e.getValue());

        Path configDir = gameDir.resolve("config");
        Files.createDirectories(configDir);
        // Only client and common configs are loaded, and only at start; server configs are never
        // loaded here, whereas Forge loads them for each world when its server starts.
        for (ModConfig.Type type : new ModConfig.Type[]{ModConfig.Type.CLIENT, ModConfig.Type.COMMON}) {
            if (type == ModConfig.Type.CLIENT && !FMLEnvironment.dist.isClient()) continue;
            for (ModContainer c : files.keySet())
                for (ModConfig cfg : c.getConfigs())
                    if (cfg.getType() == type) {
                        cfg.getSpec().load(configDir.resolve(cfg.getFileName()));
                        LOGGER.info("Loaded config {} for {}", cfg.getFileName(), c.getModId());
                    }
        }

        for (IForgeRegistry<?> r : ForgeRegistries.all())
            for (ModContainer c : files.keySet()) c.getEventBus().post(new RegisterEvent(r));
        // Common setup is posted to each mod's bus in turn on this thread, whereas Forge
        // dispatches it to the mods in parallel.
        for (ModContainer c : files.keySet()) c.getEventBus().post(new FMLCommonSetupEvent());
        return List.copyOf(files.keySet());
    }

    private static Path root(URL toml) throws Exception {
        URI uri = toml.toURI();
        if (uri.getScheme().equals("jar")) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(uri, Map.of());
            } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(uri);
            }
            return fs.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    private static List<Found> read(Path root) throws IOException {
        Path toml = root.resolve("META-INF/mods.toml");
        if (!Files.exists(toml)) return List.of();
        CommentedConfig c;
        try (InputStream in = Files.newInputStream(toml)) {
            c = new TomlParser().parse(in);
        }
        List<Found> out = new ArrayList<>();
        List<Config> mods = c.get("mods");
        if (mods == null) return out;
        for (Config m : mods) out.add(new Found(root, m.get("modId"), m.getOrElse("version", "0")));
        return out;
    }

    /** Constructs the mod's @Mod class, then registers its event subscribers for this side. */
    private static void construct(ModContainer c, Found f) throws Exception {
        List<ClassNode> classes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(f.root())) {
            for (Path p : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode n = new ClassNode();
                new ClassReader(Files.readAllBytes(p)).accept(n, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (n.visibleAnnotations != null) classes.add(n);
            }
        }
        ModLoadingContext.set(new ModLoadingContext(c));
        try {
            for (ClassNode n : classes)
                for (AnnotationNode a : n.visibleAnnotations)
                    if (a.desc.equals(MOD) && c.getModId().equals(value(a, "value", null))) {
                        LOGGER.info("Constructing mod {} ({})", c.getModId(), Type.getObjectType(n.name).getClassName());
                        Constructor<?> ctor = Class.forName(Type.getObjectType(n.name).getClassName()).getDeclaredConstructor();
                        ctor.setAccessible(true);
                        ctor.newInstance();
                    }
            for (ClassNode n : classes)
                for (AnnotationNode a : n.visibleAnnotations) {
                    if (!a.desc.equals(SUBSCRIBER)) continue;
                    String modid = (String) value(a, "modid", c.getModId());
                    if (!modid.equals(c.getModId()) || !onSide(a)) continue;
                    Object bus = value(a, "bus", null);
                    boolean modBus = bus != null && ((String[]) bus)[1].equals("MOD");
                    Class<?> cls = Class.forName(Type.getObjectType(n.name).getClassName());
                    (modBus ? c.getEventBus() : MinecraftForge.EVENT_BUS).register(cls);
                    LOGGER.debug("Registered {} on the {} bus", cls.getName(), modBus ? "mod" : "forge");
                }
        } finally {
            ModLoadingContext.set(null);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean onSide(AnnotationNode a) {
        Object v = value(a, "value", null);
        if (v == null) return true;
        for (String[] d : (List<String[]>) v) if (Dist.valueOf(d[1]) == FMLEnvironment.dist) return true;
        return false;
    }

    private static Object value(AnnotationNode a, String name, Object def) {
        if (a.values == null) return def;
        for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return def;
    }
}
