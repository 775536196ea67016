/* Stand-in host: not Minecraft's code. A chunk: its blocks in 16-high sections, its heightmaps,
 * biomes, structure starts and how far it is generated. */
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Minecraft's ChunkAccess is abstract and keeps its sections in paletted containers; this class is
 * concrete, and each 16-high section holds one shared state until a different block is written,
 * then becomes a plain 4096-entry array.
 */
public class ChunkAccess implements LevelHeightAccessor {
    /** A section holds one state everywhere until a different one is set in it. */
    private static final class Section {
        BlockState uniform;
        BlockState[] data;

        Section(BlockState uniform) { this.uniform = uniform; }

        BlockState get(int i) { return data == null ? uniform : data[i]; }

        void set(int i, BlockState s) {
            if (data == null) {
                if (s == uniform) return;
                data = new BlockState[4096];
                java.util.Arrays.fill(data, uniform);
            }
            data[i] = s;
        }
    }

    private final ChunkPos pos;
    private final int minY, height;
    private final Section[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private Holder<Biome>[] biomes;
    private volatile ChunkStatus status = ChunkStatus.EMPTY;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor heights) {
        this.pos = pos;
        this.minY = heights.m_141937_();
        this.height = heights.m_141928_();
        this.sections = new Section[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new Section(Blocks.f_50016_.m_49966_());
        for (Heightmap.Types t : Heightmap.Types.values()) heightmaps.put(t, new Heightmap(t, minY));
    }

    public ChunkPos m_7697_() { return pos; }
    @Override public int m_141937_() { return minY; }
    @Override public int m_141928_() { return height; }

    public ChunkStatus getStatus() { return status; }
    public void setStatus(ChunkStatus s) { status = s; }

    public BlockState getBlockState(BlockPos p) { return getBlockState(p.getX(), p.getY(), p.getZ()); }

    public BlockState getBlockState(int x, int y, int z) {
        int s = (y - minY) >> 4;
        if (s < 0 || s >= sections.length) return Blocks.f_50016_.m_49966_();
        return sections[s].get(index(x, y, z));
    }

    private static int index(int x, int y, int z) { return (x & 15) | (z & 15) << 4 | (y & 15) << 8; }

    /** Sets a block and keeps the heightmaps; returns the state that was there. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int x = p.getX(), y = p.getY(), z = p.getZ();
        int s = (y - minY) >> 4;
        // A height outside the chunk gives null in this stub, whereas Minecraft's proto chunk
        // returns the void-air state.
        if (s < 0 || s >= sections.length) return null;
        BlockState old = sections[s].get(index(x, y, z));
        if (old == state) return old;
        sections[s].set(index(x, y, z), state);
        for (Heightmap h : heightmaps.values()) {
            int top = h.getFirstAvailable(x, z);
            if (h.type().isOpaque().test(state)) {
                if (y >= top) h.setHeight(x, z, y + 1);
            } else if (y == top - 1) {
                int yy = y - 1;
                while (yy >= minY && !h.type().isOpaque().test(getBlockState(x, yy, z))) yy--;
                h.setHeight(x, z, yy + 1);
            }
        }
        return old;
    }

    /** Sets a block without keeping the heightmaps (prime them afterwards). */
    public void setRaw(int x, int y, int z, BlockState state) {
        int s = (y - minY) >> 4;
        if (s >= 0 && s < sections.length) sections[s].set(index(x, y, z), state);
    }

    /** Fills a section with one state at once, without the per-block work (for the noise pass). */
    public void fillSection(int sectionIndex, BlockState state) {
        sections[sectionIndex].uniform = state;
        sections[sectionIndex].data = null;
    }

    public int getHeight(Heightmap.Types type, int x, int z) { return heightmaps.get(type).getFirstAvailable(x, z) - 1; }

    /** Recomputes every heightmap from the blocks. */
    public void primeHeightmaps() {
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (Heightmap h : heightmaps.values()) {
                    int y = minY + height - 1;
                    while (y >= minY && !h.type().isOpaque().test(getBlockState(x, y, z))) y--;
                    h.setHeight(x, z, y + 1);
                }
    }

    public void setBiomes(Holder<Biome>[] biomes) { this.biomes = biomes; }

    /** The biome at quart (4-block) coordinates within this chunk. */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        int qh = height >> 2;
        int y = Math.max(0, Math.min(qh - 1, qy - (minY >> 2)));
        return biomes[(qx & 3) | (qz & 3) << 2 | y << 4];
    }

    public Map<Structure, StructureStart> getAllStarts() { return starts; }
    public void setStartForStructure(Structure s, StructureStart start) { starts.put(s, start); }
    public StructureStart getStartForStructure(Structure s) { return starts.get(s); }
}
