/* Stand-in host: not Minecraft's code. A configured feature and where in a chunk it is tried. */
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, Placement placement) {
    public static final Codec<HolderSet<PlacedFeature>> f_191774_ = RegistryCodecs.homogeneousList(Registries.PLACED_FEATURE);
    public static final Codec<HolderSet<PlacedFeature>> LIST_CODEC = f_191774_;

    /** The positions a feature is tried at, given the chunk's lowest corner. */
    public interface Placement {
        List<BlockPos> positions(WorldGenLevel level, RandomSource r, BlockPos origin);
    }

    /** count tries at random columns of the chunk, on the surface. */
    public static Placement onSurface(int count) {
        return (level, r, o) -> {
            List<BlockPos> out = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int x = o.getX() + r.m_188503_(16), z = o.getZ() + r.m_188503_(16);
                out.add(new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) + 1, z));
            }
            return out;
        };
    }

    /** count tries at random columns of the chunk, up to depth blocks under the surface. */
    public static Placement underSurface(int count, int depth) {
        return (level, r, o) -> {
            List<BlockPos> out = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int x = o.getX() + r.m_188503_(16), z = o.getZ() + r.m_188503_(16);
                out.add(new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1 - r.m_188503_(depth), z));
            }
            return out;
        };
    }

    /** Tries the feature at each of its positions that the filter keeps; true when it was placed somewhere. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource r, BlockPos origin, Predicate<BlockPos> where) {
        boolean any = false;
        for (BlockPos p : placement.positions(level, r, origin))
            if (where.test(p)) any |= feature.m_203334_().m_224953_(level, generator, r, p);
        return any;
    }
}
