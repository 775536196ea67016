/*
 * Stand-in host: not Forge's code. Applies the mixin configs that the mods' manifests name
 * ("MixinConfigs") with the real Mixin library, to every class as it loads, as Forge's launcher
 * does for a game.
 */
package net.minecraftforge.fml.loading;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] PARENT_ONLY = {"java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "net/minecraftforge/fml/loading/",
            "org/junit/", "org/apache/maven/", "org/slf4j/", "it/unimi/", "com/google/gson/"};

    static Instrumentation instrumentation;
    private static IMixinTransformer transformer;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        instrumentation = inst;
        MixinBootstrap.init();
        Enumeration<URL> manifests = ClassLoader.getSystemResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs == null) continue;
                for (String c : configs.split(",")) Mixins.addConfiguration(c.trim());
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinService.gotoPhase(MixinEnvironment.Phase.INIT);
        MixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = MixinService.transformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null) return null;
                for (String p : PARENT_ONLY) if (name.startsWith(p)) return null;
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // A mixin that does not apply stops the game, as it does in Forge.
                    System.err.println("Mixin failed on " + name);
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    /** Puts a mod's jar on the class path, so its classes load (and are transformed) like the rest. */
    public static void addToClassPath(java.util.jar.JarFile jar) {
        instrumentation.appendToSystemClassLoaderSearch(jar);
    }

    /** Whether the host was started with the mixin agent. */
    public static boolean active() {
        return instrumentation != null;
    }
}
