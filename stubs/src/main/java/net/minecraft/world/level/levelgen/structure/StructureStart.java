/* Stand-in host: not Minecraft's code. A structure that started in a chunk, and where. */
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public record StructureStart(Structure structure, ChunkPos chunkPos, BlockPos position) {}
