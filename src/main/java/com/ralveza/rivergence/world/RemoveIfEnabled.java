/*
 * A Forge biome modifier that removes placed features while the vanilla-springs config flag is on.
 * CODEC reads its biomes, features and steps fields, and the static block queues that codec on
 * SERIALIZERS under remove_if_enabled when the class loads. register must attach SERIALIZERS to
 * the mod event bus for the entry to reach the registry. During the REMOVE phase, modify drops
 * every listed feature from the listed steps of each matching biome.
 */
package com.ralveza.rivergence.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralveza.rivergence.RivergenceConfig;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Removes the listed placed features from the listed biomes in the
 * given generation steps, but only while the config asks to remove
 * vanilla springs; otherwise biomes are left unchanged.
 */
public record RemoveIfEnabled(HolderSet<Biome> biomes,
                                     HolderSet<PlacedFeature> features,
                                     List<GenerationStep.Decoration> steps)
        implements BiomeModifier {
    public static final Codec<RemoveIfEnabled> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Biome.f_47432_.fieldOf("biomes").forGetter(RemoveIfEnabled::biomes),
                    PlacedFeature.f_191774_.fieldOf("features").forGetter(RemoveIfEnabled::features),
                    GenerationStep.Decoration.f_224188_.listOf().fieldOf("steps").forGetter(RemoveIfEnabled::steps))
                    .apply(i, RemoveIfEnabled::new));

    private static final DeferredRegister<Codec<? extends BiomeModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS,
                    "rivergence");

    static {
        // This runs at class load, so the entry is already queued by the time register attaches
        // SERIALIZERS.
        SERIALIZERS.register("remove_if_enabled", () -> CODEC);
    }

    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Other phases and biomes outside the set are ignored.
        if (phase != Phase.REMOVE || !this.biomes.m_203333_(biome)) return;
        // The config is read on each call, so its value when biomes are modified decides the
        // outcome.
        if (!RivergenceConfig.removeVanillaSprings()) return;
        for (GenerationStep.Decoration step : this.steps) {
            // Steps not listed keep all their features.
            builder.getGenerationSettings().getFeatures(step)
                    .removeIf(this.features::m_203333_);
        }
    }

    @Override
    public Codec<? extends BiomeModifier> codec() {
        // This returns the same codec that was registered.
        return CODEC;
    }
}
