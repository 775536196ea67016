/* Stand-in host: not Minecraft's code. One start chance per square of chunks: a chunk picked in each
 * square from the seed, kept apart from the squares' edges. */
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public record RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
    /** The start chunk of the square that holds the given chunk. */
    public ChunkPos getPotentialStructureChunk(long seed, int cx, int cz) {
        int rx = Math.floorDiv(cx, spacing), rz = Math.floorDiv(cz, spacing);
        WorldgenRandom r = new WorldgenRandom(new LegacyRandomSource(0L));
        r.m_190058_(seed, rx, rz, salt);
        int room = spacing - separation;
        return new ChunkPos(rx * spacing + r.m_188503_(room), rz * spacing + r.m_188503_(room));
    }

    public boolean isStartChunk(long seed, int cx, int cz) {
        ChunkPos p = getPotentialStructureChunk(seed, cx, cz);
        return p.f_45578_ == cx && p.f_45579_ == cz;
    }
}
