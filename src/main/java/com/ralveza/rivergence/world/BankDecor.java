package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ground choices here are pure functions of position, salt and biome, so regenerating the same
 * area gives the same blocks.
 */
final class BankDecor {
    private BankDecor() {}

    enum Kind { OPEN, FOREST, WET, COLD, SANDY, BADLANDS, DELTA }

    static Kind kind(Holder<Biome> biome) {
        return BiomeProfile.of(biome).kind;
    }

    /** Ground material for the lake bed and bank strip, by biome kind; null means no material. */
    private static Block pick(Kind kind, double u, boolean wet) {
        // Each case is a cumulative ladder over u in [0, 1): the first threshold u falls under
        // wins, and anything past the last band returns null. For WET, u from 0.76 up gives null,
        // so with u spread evenly about a quarter of columns get nothing. The wet flag only opens
        // the extra bands in SANDY, FOREST and the default case.
        return switch (kind) {
            case WET -> u < 0.35 ? Blocks.f_220864_
                    : u < 0.48 ? Blocks.f_50129_
                    : u < 0.60 ? Blocks.f_152544_
                    : u < 0.70 ? Blocks.f_152549_
                    : u < 0.76 ? Blocks.f_220843_
                    : null;
            case DELTA -> u < 0.32 ? Blocks.f_49992_
                    : u < 0.50 ? Blocks.f_220864_
                    : u < 0.58 ? Blocks.f_50129_
                    : u < 0.64 ? Blocks.f_49994_
                    : null;
            case SANDY -> u < 0.55 ? Blocks.f_49992_
                    : u < 0.72 ? Blocks.f_50062_
                    : u < 0.80 ? Blocks.f_49994_
                    : wet && u < 0.86 ? Blocks.f_50129_
                    : null;
            case BADLANDS -> u < 0.45 ? Blocks.f_49993_
                    : u < 0.62 ? Blocks.f_50352_
                    : u < 0.72 ? Blocks.f_50546_
                    : u < 0.78 ? Blocks.f_49994_
                    : null;
            case COLD -> u < 0.38 ? Blocks.f_49994_
                    : u < 0.55 ? Blocks.f_50069_
                    : u < 0.65 ? Blocks.f_50652_
                    : u < 0.75 ? Blocks.f_50546_
                    : null;
            case FOREST -> u < 0.18 ? Blocks.f_50546_
                    : u < 0.32 ? Blocks.f_152544_
                    : u < 0.44 ? Blocks.f_152549_
                    : u < 0.55 ? Blocks.f_49994_
                    : wet && u < 0.62 ? Blocks.f_220864_
                    : u < 0.64 ? Blocks.f_50079_
                    : null;
            default -> u < 0.18 ? Blocks.f_49992_
                    : u < 0.34 ? Blocks.f_49994_
                    : wet && u < 0.42 ? Blocks.f_50129_
                    : u < 0.50 ? Blocks.f_50546_
                    : u < 0.55 ? Blocks.f_50493_
                    : null;
        };
    }

    /**
     * Bed material for the floor of a water column at the given position; a deterministic
     * choice from the position, the biome and the column's flags.
     */
    static BlockState bed(WorldGenLevel level, Planner.Column c, int x, int y, int z) {
        Kind kind = kind(level.m_204166_(new BlockPos(x, y, z)));
        double u = hash(x, y, z, 5);
        // Scaling by 0.8 keeps u below 0.8, so bands starting at 0.8 or higher are never reached
        // for the bed. The SANDY wet band (0.80 to 0.86) is one of them.
        Block b = pick(kind, u * 0.8, true);
        // These picks are turned away for the bed and replaced by the plain fallback below.
        if (b == null || b == Blocks.f_50062_ || b == Blocks.f_50352_ || b == Blocks.f_50069_
                || b == Blocks.f_50652_ || b == Blocks.f_50079_) {
            b = null;
        }
        // Fall back to the kind's plain bed material.
        if (b == null) {
            b = kind == Kind.WET ? Blocks.f_220864_ : kind == Kind.SANDY ? Blocks.f_49992_
                    : kind == Kind.BADLANDS ? Blocks.f_49993_ : Blocks.f_49994_;
        }
        // Open-biome lakes swap part of the bed for a fixed material.
        if (c.lake && kind == Kind.OPEN && u > 0.6) b = Blocks.f_50493_;
        // Biome-flavoured patches on the basin floor.
        BiomeProfile bp = BiomeProfile.of(level.m_204166_(new BlockPos(x, y, z)));
        // Bed patches use half the biome's accent share. Salts 43 and 44 keep them independent of
        // the bank-strip patches, which use 41 and 42.
        if (bp.accent.length > 0 && hash(x, y, z, 43) < bp.accentShare * 0.5) {
            Block ac = bp.accent[(int) (hash(x, y, z, 44) * bp.accent.length)];
            // These two accent entries leave the bed as it was. A mushroom profile, whose accents
            // are exactly these two, therefore never changes the bed.
            if (ac != Blocks.f_50195_ && ac != Blocks.f_50599_) b = ac;
        }
        // Wetlands get soft sediment with the odd patch of another material.
        if (c.wetland) {
            // The wetland choice overrides everything above, accents included.
            b = kind == Kind.COLD ? (u < 0.5 ? Blocks.f_220864_ : Blocks.f_152544_)
                    : u < 0.6 ? Blocks.f_220864_
                    : u < 0.85 ? Blocks.f_50129_
                    : Blocks.f_50493_;
        }
        // b is non-null here: the fallback always assigns it, and later steps only assign non-null
        // blocks.
        return b.m_49966_();
    }

    /**
     * Turn a strip of the dry bank into beach by rewriting the top natural block of each
     * qualifying column.
     */
    static void run(WorldGenLevel level, Planner.Column[] cols, BlockPos.MutableBlockPos pos) {
        // cols is an 18-wide grid with a one-column border. Indices 1..16 cover the chunk, read as
        // lx + lz * 18, up to 16 + 16 * 18 = 304.
        for (int lx = 1; lx <= 16; lx++) for (int lz = 1; lz <= 16; lz++) {
            Planner.Column c = cols[lx + lz * WaterPlacer.CW];
            if (c.nearLevel == Integer.MIN_VALUE || c.edge < 0) continue;
            // Beaches hug the shore: only columns within reach of the water are dressed.
            double reach = c.delta ? 9.0 : 2.0 + Math.min(4.0, c.nearWidth * 0.35);
            // Example: nearWidth 10 gives a reach of 2 + 3.5 = 5.5. Widths past about 11.4 cap the
            // reach at 6, and delta columns use 9.
            if (c.edge > reach) continue;
            if (c.springQ < 1.9 || c.pool != null) continue;

            // Topmost solid, non-replaceable block from 3 above the water level down to 1 below.
            int topY = Integer.MIN_VALUE;
            BlockState topState = null;
            for (int y = c.nearLevel + 3; y >= c.nearLevel - 1; y--) {
                pos.m_122178_(c.x, y, c.z);
                BlockState st = level.m_8055_(pos);
                if (!st.m_60795_() && st.m_60819_().m_76178_() && !st.m_247087_()) {
                    topY = y;
                    topState = st;
                    break;
                }
            }
            // topY still at MIN_VALUE means the five-block scan found nothing. Only ground
            // accepted by natural() is rewritten.
            if (topY < c.nearLevel - 1 || topState == null || !natural(topState)) continue;

            // Fade coverage out with distance so the beach thins to bars and drops off.
            double f = c.edge / reach;
            // At the shoreline (f = 0) a column is dressed when its score is at most 0.95. At the
            // full reach the score must be at most 0.15.
            double endLine = 0.95 - 0.80 * f;
            double n = (Planner.valueNoise(c.x / 3.5, c.z / 3.5, 77) + 1) * 0.5;
            double score = 0.7 * n + 0.3 * hash(c.x, 0, c.z, 9);
            if (score > endLine) continue;

            // pos still holds (c.x, topY, c.z) from the scan, so the biome is read at the block
            // being replaced.
            Kind kind = kind(level.m_204166_(pos));
            // Delta mouths use the delta palette, except in cold or badlands biomes.
            if (c.delta && kind != Kind.COLD && kind != Kind.BADLANDS) kind = Kind.DELTA;
            double bn = (Planner.valueNoise(c.x / 2.6, c.z / 2.6, 78) + 1) * 0.5;
            double u = 0.6 * bn + 0.4 * hash(c.x, topY, c.z, 3);
            // wet is false, so wet-only bands never appear on the bank.
            Block beach = pick(kind, u, false);
            // Biome-flavoured sediment in the bank strip.
            BiomeProfile bp = BiomeProfile.of(level.m_204166_(pos));
            // An accent replaces the palette pick even when the pick was null, so patches can
            // appear where the palette leaves ground bare.
            if (bp.accent.length > 0 && hash(c.x, topY, c.z, 41) < bp.accentShare) {
                beach = bp.accent[(int) (hash(c.x, topY, c.z, 42) * bp.accent.length)];
            }
            if (beach == null) continue;
            level.m_7731_(pos, beach.m_49966_(), 2);

            // Clear a replaceable block above the new one if it can no longer survive there.
            BlockState above = level.m_8055_(pos.m_122178_(c.x, topY + 1, c.z));
            // pos now points at topY + 1, so the clear below hits the block above the new ground,
            // not the new ground itself.
            if (!above.m_60795_() && above.m_247087_() && above.m_60819_().m_76178_()
                    && !above.m_60710_(level, pos)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Only these ground blocks, plus one block tag, may be rewritten into beach.
     */
    private static boolean natural(BlockState st) {
        return st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_50493_) || st.m_60713_(Blocks.f_50599_)
                || st.m_60713_(Blocks.f_50546_) || st.m_60713_(Blocks.f_49992_) || st.m_60713_(Blocks.f_49993_)
                || st.m_60713_(Blocks.f_49994_) || st.m_60713_(Blocks.f_50127_) || st.m_60713_(Blocks.f_50195_)
                || st.m_204336_(BlockTags.f_198156_) || st.m_60713_(Blocks.f_50069_) || st.m_60713_(Blocks.f_220864_);
    }

    /**
     * Each int coordinate is widened to long before multiplying, and the products wrap mod 2^64.
     * Different salts give unrelated streams for the same position.
     */
    static double hash(int x, int y, int z, long salt) {
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ y * 0x165667B19E3779F9L
                ^ salt * 0x27D4EB2F165667C5L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The top 53 bits times 2^-53 give a value in [0, 1) that never reaches 1.0. That keeps
        // (int) (hash * length) a valid array index.
        return (h >>> 11) * 0x1.0p-53;
    }
}
