/* Stand-in host: not Forge's code. A biome's settings while the biome modifiers work on them. */
package net.minecraftforge.common.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraftforge.fml.ModContainer;

/**
 * Modifiers here are found by walking each mod's data folder, and the builder copies only
 * generation settings; Forge reads biome modifiers through its data pack registry, and its builder
 * also covers climate, effects and mob spawns.
 */
public final class ModifiableBiomeInfo {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ModifiableBiomeInfo() {}

    /** Reads the biome modifiers in the mods' data, data/NAMESPACE/forge/biome_modifier/NAME.json. */
    public static List<BiomeModifier> loadBiomeModifiers(List<ModContainer> mods, RegistryAccess registries) throws IOException {
        List<BiomeModifier> out = new ArrayList<>();
        for (ModContainer mod : mods) {
            Path data = mod.getRoot() == null ? null : mod.getRoot().resolve("data");
            if (data == null || !Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path f : files.filter(p -> p.toString().endsWith(".json") && p.getParent().endsWith("forge/biome_modifier")).sorted().toList()) {
                    JsonElement json = JsonParser.parseString(Files.readString(f));
                    out.add(BiomeModifier.DIRECT_CODEC.parse(new RegistryOps(registries), json)
                            .getOrThrow(false, e -> LOGGER.error("Couldn't read biome modifier {}: {}", f, e)));
                    LOGGER.info("Loaded biome modifier {}", data.relativize(f));
                }
            }
        }
        return out;
    }

    public static final class BiomeInfo {
        private BiomeInfo() {}

        public static final class Builder {
            private final BiomeGenerationSettings generation;

            public Builder(Biome biome) { this.generation = biome.getGenerationSettings().copy(); }

            public BiomeGenerationSettings getGenerationSettings() { return generation; }
        }
    }

    /** Runs every modifier over every biome, phase by phase, and keeps the results. */
    public static void applyBiomeModifiers(List<Holder.Reference<Biome>> biomes, List<BiomeModifier> modifiers) {
        for (Holder.Reference<Biome> b : biomes) {
            BiomeInfo.Builder builder = new BiomeInfo.Builder(b.m_203334_());
            for (BiomeModifier.Phase phase : BiomeModifier.Phase.values())
                for (BiomeModifier m : modifiers) m.modify(b, phase, builder);
            b.m_203334_().setGenerationSettings(builder.getGenerationSettings());
        }
    }
}
