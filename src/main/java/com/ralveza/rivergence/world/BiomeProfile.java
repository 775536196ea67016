package com.ralveza.rivergence.world;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;

/**
 * Cached classification of a biome, by its tags and id path, into a terrain profile: the bank
 * {@link #kind}, a vegetation multiplier, accent blocks and flowers.
 */
public final class BiomeProfile {
    /**
     * The final kind, after id-path words have overridden the tag kind.
     */
    final BankDecor.Kind kind;
    /** Growth multiplier on the river band's vegetation, >1 lush, <1 barren. */
    final double lush;
    /** Biome-flavoured surface blocks and the share of ground they seed. Empty for ordinary biomes. */
    final Block[] accent;
    final double accentShare;
    /** Biome-flavoured flowers sprinkled in the surround. Empty for ordinary biomes. */
    final Block[] flowers;

    private BiomeProfile(BankDecor.Kind kind, double lush, Block[] accent, double accentShare,
            Block[] flowers) {
        this.kind = kind;
        this.lush = lush;
        this.accent = accent;
        this.accentShare = accentShare;
        this.flowers = flowers;
    }

    /**
     * One profile per biome key, computed on first use. Later holders with the same key get that
     * profile, whatever their own tags.
     */
    private static final ConcurrentHashMap<ResourceKey<Biome>, BiomeProfile>
            CACHE = new ConcurrentHashMap<>();

    public static BiomeProfile of(Holder<Biome> biome) {
        var keyOpt = biome.m_203543_();
        // Holders without a key bypass the cache and are rebuilt on every call.
        if (keyOpt.isEmpty()) return make(biome, "");
        ResourceKey<Biome> key = keyOpt.get();
        // Key by the full ResourceKey — biome ids are (namespace, path), so equal paths under
        // different namespaces must stay distinct. Without a key only the tag kind applies.
        return CACHE.computeIfAbsent(key,
                k -> make(biome, k.m_135782_().m_135815_()));
    }

    /** Kind from vanilla and Forge biome tags. */
    private static BankDecor.Kind kindFromTags(Holder<Biome> biome) {
        // Checks run in a fixed order and the first match wins. A biome tagged both snowy and
        // forest is COLD, and one tagged badlands and desert is BADLANDS.
        if (biome.m_203656_(BiomeTags.f_207607_)) return BankDecor.Kind.BADLANDS;
        // Sandy alone is not enough: it must also be hot, unless the biome is tagged desert.
        if (biome.m_203656_(Tags.Biomes.IS_DESERT) || (biome.m_203656_(Tags.Biomes.IS_SANDY) && biome.m_203656_(Tags.Biomes.IS_HOT))) {
            return BankDecor.Kind.SANDY;
        }
        if (biome.m_203656_(Tags.Biomes.IS_SNOWY) || biome.m_203656_(Tags.Biomes.IS_COLD) || biome.m_203656_(Tags.Biomes.IS_PEAK)) {
            return BankDecor.Kind.COLD;
        }
        if (biome.m_203656_(Tags.Biomes.IS_SWAMP) || biome.m_203656_(BiomeTags.f_207610_)
                || biome.m_203656_(Tags.Biomes.IS_LUSH) || biome.m_203656_(Tags.Biomes.IS_WET)) {
            return BankDecor.Kind.WET;
        }
        if (biome.m_203656_(BiomeTags.f_207611_) || biome.m_203656_(BiomeTags.f_207609_)
                || biome.m_203656_(Tags.Biomes.IS_CONIFEROUS) || biome.m_203656_(Tags.Biomes.IS_DENSE)) {
            return BankDecor.Kind.FOREST;
        }
        return BankDecor.Kind.OPEN;
    }

    /** id-path word match — tolerant of any namespace. */
    private static boolean has(String path, String... words) {
        // Plain substring match, not whole words. Short words such as "fen" or "bog" also match
        // inside longer ids.
        for (String w : words) if (path.contains(w)) return true;
        return false;
    }

    private static BiomeProfile make(Holder<Biome> biome, String path) {
        // Neither tags nor words here ever yield DELTA; the bank strip sets it per column instead.
        BankDecor.Kind kind = kindFromTags(biome);
        // Id-path words override the tag kind: cold words first, then wetland, then dry.
        if (has(path, "ice_marsh", "glacial", "frozen", "wintry", "siberian", "snowy", "alpine", "frost")) {
            // "ice_marsh" sits in this first group, so it becomes COLD before the wetland check
            // sees "marsh".
            kind = BankDecor.Kind.COLD;
        } else if (has(path, "swamp", "marsh", "bog", "fen", "mangrove",
                "tropical_jungle", "cloud_forest", "rocky_jungle", "lush_valley", "orchid")) {
            kind = BankDecor.Kind.WET;
        } else if (has(path, "badlands", "mesa", "bryce", "painted", "scarlet", "red_oasis")) {
            kind = BankDecor.Kind.BADLANDS;
        } else if (has(path, "desert", "dune", "mirage", "ancient_sands", "sandstone_valley", "gravel_desert")) {
            kind = BankDecor.Kind.SANDY;
        }

        // Vegetation multiplier: default by kind, nudged by tags and id words.
        double lush = switch (kind) {
            case FOREST -> 1.1;
            case WET -> 1.5;
            case DELTA -> 1.5;
            case COLD -> 0.3;
            case SANDY -> 0.35;
            case BADLANDS -> 0.25;
            case OPEN -> 1.0;
        };
        // Order matters. The cap at 0.6 runs first, the floor at 1.4 second, and the 0.8 factor
        // last. An OPEN savanna mountain gives 1.0, then 0.6, then 0.48. A savanna oasis ends at
        // 1.4, because the floor comes after the cap.
        if (biome.m_203656_(BiomeTags.f_215816_) || has(path, "savanna", "shrubland", "steppe", "brushland")) lush = Math.min(lush, 0.6);
        if (has(path, "lush", "tropical", "cloud_forest", "jungle", "blooming", "oasis")) lush = Math.max(lush, 1.4);
        if (has(path, "mountain", "peaks", "spires", "cliffs", "highlands", "haze")) lush *= 0.8;

        // Accent blocks by biome words; empty for ordinary biomes.
        Block[] accent = NONE;
        double accentShare = 0;
        // Only the first matching group applies. A path matching both "volcanic" and "granite"
        // gets the volcanic set.
        if (has(path, "volcanic", "caldera", "basalt", "ashen")) {
            accent = new Block[]{Blocks.f_50137_, Blocks.f_152597_, Blocks.f_50730_, Blocks.f_152496_};
            accentShare = 0.45;
        } else if (has(path, "yellowstone")) {
            accent = new Block[]{Blocks.f_152497_, Blocks.f_152597_, Blocks.f_50288_, Blocks.f_50291_};
            accentShare = 0.4;
        } else if (has(path, "white_cliffs", "white_mesa")) {
            accent = new Block[]{Blocks.f_152497_, Blocks.f_50228_, Blocks.f_50471_};
            accentShare = 0.4;
        } else if (has(path, "amethyst")) {
            accent = new Block[]{Blocks.f_152497_, Blocks.f_152597_, Blocks.f_152496_};
            accentShare = 0.3;
        } else if (has(path, "granite")) {
            accent = new Block[]{Blocks.f_50122_, Blocks.f_50175_, Blocks.f_50546_};
            accentShare = 0.4;
        } else if (has(path, "painted", "scarlet", "bryce", "warped_mesa", "red_oasis")) {
            accent = new Block[]{Blocks.f_50352_, Blocks.f_50301_, Blocks.f_50288_, Blocks.f_50287_};
            accentShare = 0.4;
        } else if (has(path, "stony", "rocky", "shield", "windswept", "jagged", "stony_peaks", "emerald_peaks")) {
            accent = new Block[]{Blocks.f_50069_, Blocks.f_50334_, Blocks.f_152496_, Blocks.f_50079_};
            accentShare = 0.35;
        } else if (has(path, "dripstone", "yosemite")) {
            accent = new Block[]{Blocks.f_50122_, Blocks.f_50228_, Blocks.f_50069_};
            accentShare = 0.3;
        } else if (has(path, "mushroom")) {
            // The bed pass in BankDecor skips both of these, so only the bank strip shows them.
            accent = new Block[]{Blocks.f_50195_, Blocks.f_50599_};
            accentShare = 0.4;
        } else if (has(path, "dark_forest", "old_growth", "moonlight")) {
            accent = new Block[]{Blocks.f_50599_, Blocks.f_152544_, Blocks.f_152549_};
            accentShare = 0.3;
        }

        // Biome-flavoured flowers by id words; empty for ordinary biomes.
        Block[] flowers = NONE;
        // One entry is listed twice, making it two of the three entries.
        if (has(path, "cherry", "sakura")) {
            flowers = new Block[]{Blocks.f_271445_, Blocks.f_271445_, Blocks.f_50114_};
        } else if (has(path, "lavender")) {
            flowers = new Block[]{Blocks.f_50114_, Blocks.f_50356_};
        } else if (has(path, "flower", "blooming", "meadow")) {
            flowers = new Block[]{Blocks.f_50121_, Blocks.f_50120_, Blocks.f_50114_,
                    Blocks.f_50115_, Blocks.f_50112_};
        } else if (has(path, "orchid", "swamp")) {
            flowers = new Block[]{Blocks.f_50113_};
        } else if (has(path, "birch")) {
            flowers = new Block[]{Blocks.f_50071_, Blocks.f_50120_};
        } else if (has(path, "moonlight")) {
            flowers = new Block[]{Blocks.f_50121_, Blocks.f_50115_};
        } else if (has(path, "mushroom", "dark_forest")) {
            flowers = new Block[]{Blocks.f_50073_, Blocks.f_50072_};
        } else if (has(path, "plains", "valley", "clearing", "lowlands")) {
            flowers = new Block[]{Blocks.f_50120_, Blocks.f_50115_, Blocks.f_50111_};
        } else if (kind == BankDecor.Kind.COLD) {
            // Cold biomes get no flowers.
            flowers = NONE;
        }

        return new BiomeProfile(kind, lush, accent, accentShare, flowers);
    }

    /**
     * A shared empty array. Callers test length > 0 before indexing.
     */
    private static final Block[] NONE = new Block[0];

    /** Whether the biome id names cherry or sakura. */
    public static boolean cherry(Holder<Biome> biome) {
        // This reads the id directly rather than the cached profile, and gives false for holders
        // without a key.
        return biome.m_203543_()
                .map(k -> has(k.m_135782_().m_135815_(), "cherry", "sakura"))
                .orElse(false);
    }
}
