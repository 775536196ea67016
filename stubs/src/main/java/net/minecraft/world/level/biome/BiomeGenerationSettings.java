/* Stand-in host: not Minecraft's code. The placed features of a biome, by generation step. */
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Mutable and without carvers here, where Minecraft's settings are fixed once built and also hold
 * carvers.
 */
public class BiomeGenerationSettings {
    private final List<List<Holder<PlacedFeature>>> features = new ArrayList<>();

    public BiomeGenerationSettings() {
        for (int i = 0; i < GenerationStep.Decoration.values().length; i++) features.add(new ArrayList<>());
    }

    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) { return features.get(step.ordinal()); }

    public BiomeGenerationSettings add(GenerationStep.Decoration step, Holder<PlacedFeature> f) {
        getFeatures(step).add(f);
        return this;
    }

    public BiomeGenerationSettings copy() {
        BiomeGenerationSettings c = new BiomeGenerationSettings();
        for (int i = 0; i < features.size(); i++) c.features.get(i).addAll(features.get(i));
        return c;
    }

    public List<List<Holder<PlacedFeature>>> features() { return features; }
}
