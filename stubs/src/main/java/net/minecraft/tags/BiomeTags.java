/* Stand-in host: not Minecraft's code. Biome tags. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Holds a few biome tag keys built in the biome registry, a small subset of those Minecraft's
 * BiomeTags defines.
 */
public final class BiomeTags {
    private BiomeTags() {}

    private static TagKey<Biome> create(String name) { return TagKey.create(Registries.BIOME, new ResourceLocation(name)); }

    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld");
    public static final TagKey<Biome> f_207590_ = create("has_structure/village_desert");
    public static final TagKey<Biome> f_207591_ = create("has_structure/village_plains");
    public static final TagKey<Biome> f_207592_ = create("has_structure/village_savanna");
    public static final TagKey<Biome> f_207593_ = create("has_structure/village_snowy");
    public static final TagKey<Biome> f_207594_ = create("has_structure/village_taiga");
    public static final TagKey<Biome> f_207602_ = create("is_deep_ocean");
    public static final TagKey<Biome> f_207603_ = create("is_ocean");
    public static final TagKey<Biome> f_207604_ = create("is_beach");
    public static final TagKey<Biome> f_207605_ = create("is_river");
    public static final TagKey<Biome> f_207607_ = create("is_badlands");
    public static final TagKey<Biome> f_207609_ = create("is_taiga");
    public static final TagKey<Biome> f_207610_ = create("is_jungle");
    public static final TagKey<Biome> f_207611_ = create("is_forest");
    public static final TagKey<Biome> f_215816_ = create("is_savanna");
}
