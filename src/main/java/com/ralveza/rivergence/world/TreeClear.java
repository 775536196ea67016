/*
 * Clears trees from columns planned to hold water above the sea top, then puts water back where
 * blocks were removed. run asks the planner about a 48 by 48 area, the chunk plus a 16-block
 * margin, and records each qualifying column's water top. It walks down from that top removing
 * wood and unkept leaves and replacing rooty blocks. Each log found goes to fell, which
 * flood-fills the connected wood and nearby leaves. Every removed position joins one shared set,
 * and only columns in that set are refilled, after all clearing ends.
 */
package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Removes trees standing in planned water and refills the water in the
 * columns they were cleared from.  Persistent leaves are left alone.
 */
final class TreeClear {
    private TreeClear() {}

    /**
     * The tag is checked first. Other blocks count only outside the minecraft namespace, with a
     * path naming branch, trunk or log; a path holding both log and leaves, such as log_leaves,
     * counts as leaves instead. Unregistered blocks are not wood.
     */
    static boolean wood(BlockState st) {
        if (st.m_204336_(BlockTags.f_13106_)) return true;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        if (id == null || id.m_135827_().equals("minecraft")) return false;
        String path = id.m_135815_();
        return path.contains("branch") || path.contains("trunk")
            || (path.contains("log") && !path.contains("leaves"));
    }

    /**
     * Leaves by tag, by class, or by a non-minecraft path containing leaves.
     */
    static boolean leaves(BlockState st) {
        if (st.m_204336_(BlockTags.f_13035_) || st.m_60734_() instanceof LeavesBlock) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        return id != null && !id.m_135827_().equals("minecraft")
            && id.m_135815_().contains("leaves");
    }

    /**
     * True only when the state has the property and it is set. WallDecor sets it on the leaves it
     * places, so those survive both clearing passes.
     */
    private static boolean ours(BlockState st) {
        return st.m_61138_(LeavesBlock.f_54419_)
            && st.m_61143_(LeavesBlock.f_54419_);
    }

    /**
     * Non-minecraft blocks whose path contains rooty; run replaces the first one it meets and
     * stops that column.
     */
    private static boolean rooty(BlockState st) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        return id != null && !id.m_135827_().equals("minecraft")
            && id.m_135815_().contains("rooty");
    }

    static void run(WorldGenLevel level, Planner planner, ChunkPos cp) {
        // x0 and z0 sit 16 blocks before the chunk's base, so x >> 4 is 0, 1 or 2 and matches the
        // 3 by 3 chunk grid below; x = 20 falls in the middle chunk.
        int x0 = cp.m_45604_() - 16;
        int z0 = cp.m_45605_() - 16;
        int size = 48;
        int[] wet = new int[size * size];
        // Integer.MIN_VALUE marks columns that take no part; a qualifying column overwrites it
        // with its water top.
        Arrays.fill(wet, Integer.MIN_VALUE);

        Planner.Column c = new Planner.Column();
        boolean any = false;
        // Chunks the planner rules out are skipped whole, and if none of the nine may hold water
        // the planner is never asked per column.
        boolean[] mayBeWet = new boolean[9];
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) {
                mayBeWet[dx + dz * 3] = planner.mayHaveWater(
                    cp.f_45578_ - 1 + dx, cp.f_45579_ - 1 + dz);
                any |= mayBeWet[dx + dz * 3];
            }
        }
        if (!any) return;
        any = false;
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                if (!mayBeWet[(x >> 4) + (z >> 4) * 3]) continue;
                // c is reused for every column, so only the value copied into wet survives. A
                // column qualifies only when it is wet, has water above WaterPlacer.SEA_TOP and
                // has no wall.
                planner.column(x0 + x, z0 + z, c, true);
                boolean ok = c.wet() && c.water > WaterPlacer.SEA_TOP && c.wall == null;
                wet[x + z * size] = ok ? c.water : Integer.MIN_VALUE;
                any |= ok;
            }
        }
        if (!any) return;

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        LongOpenHashSet cleared = new LongOpenHashSet();
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                int top = wet[x + z * size];
                if (top == Integer.MIN_VALUE) continue;
                int wx = x0 + x;
                int wz = z0 + z;
                // Walks 24 blocks down from the water top. After fell the walk goes on, since
                // lower blocks may still hold wood or leaves; it stops at a rooty block or at the
                // first block that fails all three pass-through checks.
                for (int y = top; y > top - 24; y--) {
                    BlockState st = level.m_8055_(m.m_122178_(wx, y, wz));
                    if (wood(st)) {
                        // fell is bounded by the same 48 by 48 area as the scan.
                        fell(level, m.m_7949_(), x0, z0, x0 + size - 1, z0 + size - 1, cleared);
                    } else if (leaves(st) && !ours(st)) {
                        level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                        // cleared holds every cleared position, including those from fell().
                        // Only their columns are refilled below.
                        cleared.add(m.m_121878_());
                    } else if (rooty(st)) {
                        level.m_7731_(m, Blocks.f_50493_.m_49966_(), 2);
                        break;
                    } else if (st.m_60795_() || !st.m_60819_().m_76178_()
                            || st.m_247087_()) {
                        continue;
                    } else break;
                }
            }
        }
        if (cleared.isEmpty()) return;

        // Reduces cleared positions to one flag per column; positions outside the area are
        // ignored.
        boolean[] removed = new boolean[size * size];
        for (LongIterator it = cleared.iterator(); it.hasNext();) {
            long packed = it.nextLong();
            int x = BlockPos.m_121983_(packed) - x0;
            int z = BlockPos.m_122015_(packed) - z0;
            if (x >= 0 && z >= 0 && x < size && z < size) removed[x + z * size] = true;
        }
        // Refill runs only where a column both qualifies and lost a block, over the same 24-block
        // span. Blocks that already hold fluid are skipped, and the first block without fluid that
        // WaterPlacer.fillable rejects ends the column.
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                int top = wet[x + z * size];
                if (top == Integer.MIN_VALUE || !removed[x + z * size]) continue;
                for (int y = top; y > top - 24; y--) {
                    BlockState st = level.m_8055_(m.m_122178_(x0 + x, y, z0 + z));
                    if (st.m_60819_().m_76178_()) {
                        if (!WaterPlacer.fillable(st)) break;
                        level.m_7731_(m, Blocks.f_49990_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * Breadth-first fill through wood across all 26 neighbours. seen is updated before the wood
     * test, so each position is read at most once. The start is cut without a test, so the caller
     * must pass a wood position.
     */
    private static void fell(WorldGenLevel level, BlockPos start,
                             int minX, int minZ, int maxX, int maxZ,
                             LongOpenHashSet cleared) {
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        LongOpenHashSet seen = new LongOpenHashSet();
        queue.enqueue(start.m_121878_());
        seen.add(start.m_121878_());
        List<BlockPos> cut = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Stops after 400 positions, leaving anything still queued in place. Height is not
        // limited, only the area and a 12-block reach in x and z from the start.
        while (!queue.isEmpty() && cut.size() < 400) {
            BlockPos pos = BlockPos.m_122022_(queue.dequeueLong());
            cut.add(pos);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int x = pos.m_123341_() + dx;
                        int z = pos.m_123343_() + dz;
                        // Stay inside the scanned area and within 12 blocks
                        // of the starting log.
                        if (x < minX || x > maxX || z < minZ || z > maxZ) continue;
                        if (Math.abs(x - start.m_123341_()) > 12
                            || Math.abs(z - start.m_123343_()) > 12) continue;
                        long packed = BlockPos.m_121882_(x, pos.m_123342_() + dy, z);
                        if (!seen.add(packed)) continue;
                        if (wood(level.m_8055_(m.m_122178_(x, pos.m_123342_() + dy, z)))) {
                            queue.enqueue(packed);
                        }
                    }
                }
            }
        }
        // Logs are removed only after the search ends, so the search reads the tree unchanged.
        for (BlockPos pos : cut) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            cleared.add(pos.m_121878_());
        }
        // Clear the non-persistent leaves around every cut log.
        for (BlockPos pos : cut) {
            // Box from -3 to 3 in x and z and -2 to 3 in y around each log, clipped to the area;
            // leaves that ours() keeps stay.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = -2; dy <= 3; dy++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        int x = pos.m_123341_() + dx;
                        int z = pos.m_123343_() + dz;
                        if (x < minX || x > maxX || z < minZ || z > maxZ) continue;
                        BlockState st = level.m_8055_(m.m_122178_(
                            x, pos.m_123342_() + dy, z));
                        if (leaves(st) && !ours(st)) {
                            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                            cleared.add(m.m_121878_());
                        }
                    }
                }
            }
        }
    }
}
