/* Stand-in host: not Minecraft's code. The world generation registries the stand-in's world is made
 * of: its biomes with their tags and features, the configured and placed features, and the
 * structures with their placements. */
package net.minecraft.data.registries;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.structures.SwampHutStructure;
import net.minecraftforge.common.Tags;

public final class VanillaRegistries {
    private VanillaRegistries() {}

    /** Everything a world needs, and the structure sets to place. */
    public record Worldgen(RegistryAccess access, List<ChunkGeneratorStructureState.StructureSet> structureSets) {}

    /**
     * Minecraft's VanillaRegistries gives a HolderLookup.Provider from createLookup, built from
     * the game's full bootstrap data; this builds a small fixed world instead: ten biomes, four
     * trees, one spring, and a village set and a swamp hut set, with a registry access over these
     * and the built-in registries.
     */
    public static Worldgen create() {
        MappedRegistry<ConfiguredFeature<?, ?>> configured = new MappedRegistry<>(Registries.f_256911_);
        MappedRegistry<PlacedFeature> placed = new MappedRegistry<>(Registries.PLACED_FEATURE);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);

        Holder<ConfiguredFeature<?, ?>> oak = tree(configured, TreeFeatures.OAK, Blocks.f_49999_.m_49966_(), Blocks.f_50050_.m_49966_(), 4, 6);
        Holder<ConfiguredFeature<?, ?>> spruce = tree(configured, TreeFeatures.SPRUCE, Blocks.f_50000_.m_49966_(), Blocks.f_50051_.m_49966_(), 6, 8);
        tree(configured, TreeFeatures.f_195139_, Blocks.f_49999_.m_49966_(), Blocks.f_152470_.m_49966_(), 4, 5);
        tree(configured, TreeFeatures.f_236762_, Blocks.f_49999_.m_49966_(), Blocks.f_50050_.m_49966_(), 5, 7);
        // The spring gets no configuration here, whereas the game's water spring carries a
        // SpringConfiguration.
        Holder<ConfiguredFeature<?, ?>> spring = configured.register(
                ResourceKey.create(Registries.f_256911_, new ResourceLocation("spring_water")), new ConfiguredFeature<>(Feature.SPRING, null));

        Holder<PlacedFeature> springWater = placed(placed, "spring_water", new PlacedFeature(spring, PlacedFeature.underSurface(25, 8)));
        Holder<PlacedFeature> treesForest = placed(placed, "trees_forest", new PlacedFeature(oak, PlacedFeature.onSurface(8)));
        Holder<PlacedFeature> treesPlains = placed(placed, "trees_plains", new PlacedFeature(oak, PlacedFeature.onSurface(1)));
        Holder<PlacedFeature> treesTaiga = placed(placed, "trees_taiga", new PlacedFeature(spruce, PlacedFeature.onSurface(6)));
        Holder<PlacedFeature> treesSwamp = placed(placed, "trees_swamp", new PlacedFeature(oak, PlacedFeature.onSurface(2)));

        biome(biomes, Biomes.OCEAN, true, 0.5F, settings(springWater), BiomeTags.f_207603_);
        biome(biomes, Biomes.DEEP_OCEAN, true, 0.5F, settings(springWater), BiomeTags.f_207603_, BiomeTags.f_207602_);
        biome(biomes, Biomes.BEACH, true, 0.8F, settings(springWater), BiomeTags.f_207604_);
        biome(biomes, Biomes.RIVER, true, 0.5F, settings(springWater), BiomeTags.f_207605_);
        biome(biomes, Biomes.PLAINS, true, 0.8F, settings(springWater).add(GenerationStep.Decoration.VEGETAL_DECORATION, treesPlains),
                BiomeTags.f_207591_);
        biome(biomes, Biomes.FOREST, true, 0.7F, settings(springWater).add(GenerationStep.Decoration.VEGETAL_DECORATION, treesForest),
                BiomeTags.f_207611_);
        biome(biomes, Biomes.DESERT, false, 2.0F, settings(springWater), Tags.Biomes.IS_DESERT, Tags.Biomes.IS_HOT,
                Tags.Biomes.IS_SANDY, BiomeTags.f_207590_);
        biome(biomes, Biomes.SWAMP, true, 0.8F, settings(springWater).add(GenerationStep.Decoration.VEGETAL_DECORATION, treesSwamp),
                Tags.Biomes.IS_SWAMP, Tags.Biomes.IS_WET);
        biome(biomes, Biomes.SNOWY_TAIGA, true, -0.5F, settings(springWater).add(GenerationStep.Decoration.VEGETAL_DECORATION, treesTaiga),
                BiomeTags.f_207609_, Tags.Biomes.IS_SNOWY, Tags.Biomes.IS_COLD, Tags.Biomes.IS_CONIFEROUS, BiomeTags.f_207594_);
        biome(biomes, Biomes.SAVANNA, false, 1.2F, settings(springWater).add(GenerationStep.Decoration.VEGETAL_DECORATION, treesPlains),
                BiomeTags.f_215816_, Tags.Biomes.IS_HOT, BiomeTags.f_207592_);

        Holder.Reference<Structure> village = structures.register(ResourceKey.create(Registries.STRUCTURE, new ResourceLocation("village")),
                new JigsawStructure(HolderSet.direct(biomes.holders().stream().filter(b ->
                        b.m_203656_(BiomeTags.f_207591_) || b.m_203656_(BiomeTags.f_207590_) || b.m_203656_(BiomeTags.f_207592_)
                                || b.m_203656_(BiomeTags.f_207594_)).toList())));
        village.tags().add(StructureTags.f_215889_);
        Holder.Reference<Structure> hut = structures.register(ResourceKey.create(Registries.STRUCTURE, new ResourceLocation("swamp_hut")),
                new SwampHutStructure(HolderSet.direct(biomes.holders().stream().filter(b ->
                        b.m_203656_(Tags.Biomes.IS_SWAMP) || b.m_203656_(BiomeTags.f_207611_)).toList())));

        RegistryAccess access = new RegistryAccess().add(configured).add(placed).add(biomes).add(structures)
                .add(BuiltInRegistries.BLOCK).add(BuiltInRegistries.FLUID).add(BuiltInRegistries.ENTITY_TYPE)
                .add(BuiltInRegistries.PARTICLE_TYPE);
        // The village spacing of 34, separation of 8 and salt match the game's; the hut set's 10
        // and 3 are much tighter than the game's 32 and 8, so huts sit far closer together.
        return new Worldgen(access, List.of(
                new ChunkGeneratorStructureState.StructureSet(village, new RandomSpreadStructurePlacement(34, 8, 10387312)),
                new ChunkGeneratorStructureState.StructureSet(hut, new RandomSpreadStructurePlacement(10, 3, 14357620))));
    }

    private static Holder<ConfiguredFeature<?, ?>> tree(Registry<ConfiguredFeature<?, ?>> r, ResourceKey<ConfiguredFeature<?, ?>> key,
                                                        BlockState log, BlockState leaves, int min, int max) {
        return r.register(key, new ConfiguredFeature<>(Feature.TREE, new Feature.TreeConfiguration(log, leaves, min, max)));
    }

    private static Holder<PlacedFeature> placed(Registry<PlacedFeature> r, String id, PlacedFeature f) {
        return r.register(ResourceKey.create(Registries.PLACED_FEATURE, new ResourceLocation(id)), f);
    }

    private static BiomeGenerationSettings settings(Holder<PlacedFeature> springs) {
        return new BiomeGenerationSettings().add(GenerationStep.Decoration.FLUID_SPRINGS, springs);
    }

    @SafeVarargs
    private static void biome(Registry<Biome> r, ResourceKey<Biome> key, boolean rain, float temperature,
                              BiomeGenerationSettings g, TagKey<Biome>... tags) {
        Holder.Reference<Biome> h = r.register(key, new Biome(rain, temperature, g));
        h.tags().add(BiomeTags.IS_OVERWORLD);
        for (TagKey<Biome> t : tags) h.tags().add(t);
    }
}
