/* Stand-in host: not Minecraft's code. Looks up structure starts in a level's chunks. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }

    /** The structure starts recorded in a chunk, generating it as far as its starts if need be. */
    public List<StructureStart> startsIn(int cx, int cz) {
        return new ArrayList<>(level.m_7726_().getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, true).getAllStarts().values());
    }
}
