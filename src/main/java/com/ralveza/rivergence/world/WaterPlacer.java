/*
 * Carves planned water into one chunk during world generation and shapes the ground around it,
 * using per-column plans from the Planner reached through the region's generator. run builds an
 * 18x18 window of columns and regrades beaches. If any column is wet, it marks every cell that
 * should hold water across the window, then places water in this chunk's cells bottom-up. Each
 * cell must first pass a hold test, which may seal leaking neighbours with bank blocks. Bed
 * dressing, bank aprons, canal edges, pool rims, decor and terrace earth follow, and last the
 * fluid ticks are scheduled. Bank positions from the current run live in a per-thread set that run
 * clears before placing water, and that aprons, groundLike and groundWithin read.
 */
package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only helper: every entry point takes the level and chunk, and no state outlives a run
 * except the per-thread bank set.
 */
public final class WaterPlacer {
    /** Columns in the march window: the chunk's 16x16 plus a one-block margin. */
    static final int CW = 18;
    // Sea-level surface; cells above it must pass the hold test.
    static final int SEA_TOP = 62;

    private WaterPlacer() {}

    /** The planner behind this region's generator, or null outside a world generation region. */
    public static Planner planner(WorldGenLevel level) {
        // Only a generation region exposes the generator that carries a planner; the chain casts
        // that generator to RiverAccess, so it must implement it.
        if (level instanceof WorldGenRegion region) {
            return ((RiverAccess) region.m_6018_().m_7726_().m_214994_()).rivergence$planner();
        }
        // Any other level type gives null, which makes run return before writing anything.
        return null;
    }

    /** Biome flora for the chunk. */
    public static void flora(WorldGenLevel level, ChunkPos cp) {
        // Delegates entirely; nothing here feeds into run.
        FloraDecor.run(level, cp);
    }

    /**
     * Generates water for one chunk and must be given the region that holds the chunk and its
     * neighbours, because the window reaches one block past every edge. Block writes throughout
     * use flag 2.
     */
    public static void run(WorldGenLevel level, ChunkPos cp) {
        Planner planner = planner(level);
        if (planner == null) {
            return;
        }
        // x0 and z0 are the chunk's smallest block coordinates, so the inner 16x16 spans x0..x0+15
        // and z0..z0+15.
        int x0 = cp.m_45604_();
        int z0 = cp.m_45605_();
        // Cheap probe: skip the 18x18 marches when no chunk in the 3x3
        // neighbourhood may have water.
        boolean near = false;
        scan:
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // mayHaveWater takes chunk coordinates, so the probe covers the chunk and its
                // eight neighbours; the first hit ends both loops.
                if (planner.mayHaveWater(cp.f_45578_ + i, cp.f_45579_ + j)) {
                    near = true;
                    break scan;
                }
            }
        }
        if (!near) {
            return;
        }

        // Flat window indexed as a + b * CW, with a for x and b for z, both starting one block
        // before the chunk; for example world (x0+5, z0) lands at a=6, b=1, index 24.
        Planner.Column[] cols = new Planner.Column[CW * CW];
        boolean any = false;
        for (int a = 0; a < CW; a++) {
            for (int b = 0; b < CW; b++) {
                Planner.Column c = new Planner.Column();
                // Each slot gets its own Column, which the planner fills in place for that block
                // column.
                planner.column(x0 - 1 + a, z0 - 1 + b, c, true);
                cols[a + b * CW] = c;
                if (c.wet()) {
                    any = true;
                }
            }
        }
        // Beaches run whether or not the window is wet, since they are driven by bayQ rather than
        // planned water.
        beaches(level, cols, new BlockPos.MutableBlockPos());
        // A fully dry window still gets spring and wall decor; nothing else in run applies to it.
        if (!any) {
            SpringDecor.run(level, cols, new BlockPos.MutableBlockPos());
            WallDecor.run(level, cols, new BlockPos.MutableBlockPos());
            return;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // all is the water mask of packed positions for the whole window, margin included, so hold
        // tests at chunk edges see neighbour cells; mine keeps only this chunk's cells, which are
        // the only ones written.
        LongOpenHashSet all = new LongOpenHashSet();
        List<BlockPos> mine = new ArrayList<>();

        // Pass 1: mark the cells that will hold water. Writes nothing.
        for (int a = 0; a < CW; a++) {
            for (int b = 0; b < CW; b++) {
                Planner.Column c = cols[a + b * CW];
                if (!c.wet()) {
                    continue;
                }
                // inside is true for window indices 1..16, which are exactly this chunk's own
                // columns.
                boolean inside = a >= 1 && a <= 16 && b >= 1 && b <= 16;
                int x = c.x, z = c.z;
                // Lowest block that must be solid under a channel above sea level.
                int floor = c.bed == Double.POSITIVE_INFINITY
                        ? c.water - 12
                        : (int) Math.floor(c.bed) - 3;
                // floor is three below the floored bed, or twelve below the surface when the bed
                // is infinite; with water 70 and bed 64.4, floor is 61. The probe walks down from
                // 70 while cells are fillable, and a raised channel that finds nothing firm at or
                // above 61 is left dry. Lakes, non-channels and surfaces at or below sea level
                // skip the probe.
                if (c.water > SEA_TOP && floor < c.water && c.channel && !c.lake) {
                    int g = c.water;
                    // g stops at the first block water can't replace, which serves as the
                    // channel's ground.
                    while (g >= floor && fillable(level.m_8055_(pos.m_122178_(x, g, z)))) {
                        g--;
                    }
                    if (g < floor) {
                        continue; // no ground within reach: leave it dry
                    }
                }
                // Walks down from the planned surface. Cells that already hold fluid are passed
                // over, and the first dry block water can't replace ends the column.
                for (int y = c.water; y > level.m_141937_(); y--) {
                    BlockState st = level.m_8055_(pos.m_122178_(x, y, z));
                    if (!st.m_60819_().m_76178_()) {
                        if (y > SEA_TOP) {
                            all.add(pos.m_121878_()); // existing water above sea level joins the mask
                        }
                        continue;
                    }
                    if (!fillable(st)) {
                        break; // hit the bed
                    }
                    // Packed positions are the key format used by every later contains and remove
                    // on the mask.
                    all.add(pos.m_121878_());
                    if (inside) {
                        // pos is overwritten on the next step, so the list stores a position taken
                        // from it at this step.
                        mine.add(pos.m_7949_()); // pass 2 only touches this chunk's columns
                    }
                }
            }
        }

        // Pass 2: hold-test each cell against the full mask. Holders are
        // placed as water, the rest may become bank blocks.
        List<BlockPos> placed = new ArrayList<>();
        // The set is per thread and outlives a run, so without clearing it aprons would revisit
        // bank blocks left over from an earlier chunk.
        BANKS.get().clear();
        // Bottom-up.
        mine.sort((s, t) -> Integer.compare(s.m_123342_(), t.m_123342_()));
        for (BlockPos p : mine) {
            // An earlier cell's hold test may have put a bank block here, which makes the cell no
            // longer fillable.
            if (!fillable(level.m_8055_(p))) {
                continue; // already filled
            }
            // Cells at or below sea level skip the hold test.
            if (p.m_123342_() <= SEA_TOP || holdIn(level, cols, x0, z0, all, p)) {
                // A cell that fails this check stays in the mask but gets no water.
                if (spillsInto(level.m_8055_(p.m_7495_()))
                        && !all.contains(p.m_7495_().m_121878_())) {
                    continue; // would drop into open space below: skip
                }
                level.m_7731_(p, Blocks.f_49990_.m_49966_(), 2);
                placed.add(p);
                continue;
            }
            // A cell that does not hold becomes a bank block when it rests on
            // solid, dry ground.
            all.remove(p.m_121878_());
            BlockState under = level.m_8055_(p.m_7495_());
            // When the cell below is not solid or holds fluid, the failed cell is left untouched.
            if (under.m_60804_(level, p.m_7495_()) && under.m_60819_().m_76178_()) {
                level.m_7731_(p, bankBlock(level, p), 2);
                BANKS.get().add(p.m_121878_());
            }
        }
        // Aprons read the bank set, so they must run after pass 2 has finished adding to it.
        aprons(level, cols, x0, z0, all);

        // Dresses the bed under each wet column of this chunk, margin excluded.
        for (int a = 1; a <= 16; a++) {
            for (int b = 1; b <= 16; b++) {
                Planner.Column c = cols[a + b * CW];
                if (!c.wet()) {
                    continue;
                }
                int x = c.x, z = c.z;
                int y = c.water;
                // First block under the water column that holds no fluid.
                while (y > level.m_141937_() && !level.m_6425_(pos.m_122178_(x, y, z)).m_76178_()) {
                    y--;
                }
                // If the surface cell holds no fluid, y equals water and the column's bed is not
                // touched.
                if (y < c.water) {
                    BlockState bed = level.m_8055_(pos.m_122178_(x, y, z));
                    // Depth counts fluid cells above the bed; with water 64 and bed at 62 the
                    // depth is 2, so that bed is regraded. The hash, salted with 51, is compared
                    // with 0.7 to pick between the two blocks for each position. The branches are
                    // tried in order: shallow canals and paddies, then pools with poolQ below 1,
                    // then the listed soft beds, which BankDecor chooses for.
                    if ((c.canal || c.paddy) && (c.water - y) <= 2 && !bed.m_60795_()) {
                        // Shallow canal and paddy beds get mud or dirt.
                        level.m_7731_(pos, (BankDecor.hash(c.x, y, c.z, 51L) < 0.7
                                ? Blocks.f_220864_ : Blocks.f_50493_).m_49966_(), 2);
                    } else if (c.pool != null && c.poolQ < 1 && (bed.m_204336_(BlockTags.f_144274_)
                            || bed.m_204336_(BlockTags.f_13061_)
                            || bed.m_60713_(Blocks.f_50440_) || bed.m_60713_(Blocks.f_49992_))) {
                        // Only pools with poolQ below 1 reach this branch, and only the listed
                        // soft beds are swapped.
                        level.m_7731_(pos, poolBed(x, y, c.z), 2);
                    } else if (bed.m_60713_(Blocks.f_50440_) || bed.m_60713_(Blocks.f_50599_)
                            || bed.m_60713_(Blocks.f_50195_) || bed.m_60713_(Blocks.f_152481_)
                            || bed.m_60713_(Blocks.f_50127_) || bed.m_60713_(Blocks.f_50493_)) {
                        level.m_7731_(pos, BankDecor.bed(level, c, x, y, z), 2);
                    }
                }
            }
        }
        // These steps run in this order after water and beds are in place, so each one sees the
        // blocks written by those before it.
        SpringDecor.run(level, cols, pos);
        canalEdges(level, cols, pos);
        poolRims(level, cols, pos);
        BankDecor.run(level, cols, pos);
        WallDecor.run(level, cols, pos);
        terraceEarth(level, cols, pos);
        // Placed water next to an open cell gets a fluid tick so it starts flowing.
        for (BlockPos p : placed) {
            for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH,
                    Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                if (spillsInto(level.m_8055_(p.m_121945_(d)))) {
                    // The delay 1 + (hashCode & 7) spreads the ticks over 1 to 8 game ticks, so
                    // adjacent cells don't all fire together.
                    level.m_186469_(p, Fluids.f_76193_, 1 + (p.hashCode() & 7));
                    break;
                }
            }
        }
    }

    // Bank aprons: slope each bank placed in this run down into nearby dry
    // hollows, up to four blocks out in each horizontal direction.
    @SuppressWarnings("deprecation")
        private static void aprons(WorldGenLevel level, Planner.Column[] cols,
            int x0, int z0, LongOpenHashSet water) {
        // The bank set holds banks from this run only, because run clears it before pass 2.
        LongOpenHashSet banks = BANKS.get();
        if (banks.isEmpty()) {
            return;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (long b : banks.toLongArray()) {
            // Unpacks the stored long back into block coordinates.
            int bx = BlockPos.m_121983_(b), by = BlockPos.m_122008_(b), bz = BlockPos.m_122015_(b);
            // The bank is skipped when the block above is not air and holds no fluid; banks under
            // air or water go on to get aprons.
            if (!level.m_8055_(pos.m_122178_(bx, by + 1, bz)).m_60795_()
                    && level.m_6425_(pos).m_76178_()) {
                continue; // covered by a dry block
            }
            // Later writes may have replaced the bank, so the block is read again rather than
            // assumed.
            BlockState like = level.m_8055_(pos.m_122178_(bx, by, bz));
            if (!like.m_60819_().m_76178_() || like.m_60795_()) {
                continue; // the bank block is gone
            }
            // The apron block mirrors the bank (grass reads as dirt).
            BlockState fill = like.m_60713_(Blocks.f_50440_) ? Blocks.f_50493_.m_49966_() : like;
            // The apron drops one block per step outward; a bank at y 70 gives top 69 at k=1 and
            // top 66 at k=4.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int k = 1; k <= 4; k++) {
                    int x = bx + d.m_122429_() * k, z = bz + d.m_122431_() * k;
                    int top = by - k;
                    if (x < x0 - 15 || x > x0 + 30 || z < z0 - 15 || z > z0 + 30) {
                        break;
                    }
                    // col gives null outside the 18x18 window, and such a column is treated as
                    // dry.
                    Planner.Column c = col(cols, x0, z0, x, z);
                    if (c != null && c.wet()) {
                        break; // a water column
                    }
                    int g = top;
                    // Probes at most five cells down from top (top to top-5) for the first solid
                    // block, and gives up at once on fluid or a masked water cell.
                    while (g > top - 6 && !level.m_8055_(pos.m_122178_(x, g, z)).m_60804_(level, pos)) {
                        if (!level.m_6425_(pos).m_76178_() || water.contains(pos.m_121878_())) {
                            g = Integer.MIN_VALUE; // water: never bury it
                            break;
                        }
                        g--;
                    }
                    // If g equals top, the apron's own top is already solid, so there is no
                    // hollow. If g reaches top-6, nothing solid lies in reach. For example, with
                    // top 68 and the first solid block at 65, the fill covers 66 to 68.
                    if (g == Integer.MIN_VALUE || g <= top - 6 || g >= top) {
                        break; // no solid floor in reach, or no hollow
                    }
                    // Fill up from the hollow's floor, stopping at terrain;
                    // the top block is grass under open air when the bank is grass.
                    for (int y = g + 1; y <= top; y++) {
                        BlockState st = level.m_8055_(pos.m_122178_(x, y, z));
                        boolean grassTop = y == top && level.m_8055_(pos.m_122178_(x, y + 1, z)).m_60795_()
                                && like.m_60713_(Blocks.f_50440_);
                        // Reads as: air, or a replaceable block that holds no fluid; any other
                        // block is terrain and ends this column's fill.
                        if (st.m_60795_() || st.m_247087_() && st.m_60819_().m_76178_()) {
                            pos.m_122178_(x, y, z);
                            level.m_7731_(pos, grassTop ? Blocks.f_50440_.m_49966_() : fill, 2);
                            continue;
                        }
                        break; // terrain
                    }
                    // The hollow's floor is now covered, so a grass floor becomes dirt.
                    if (level.m_8055_(pos.m_122178_(x, g, z)).m_60713_(Blocks.f_50440_)) {
                        level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    // Terrace earth: cap dry terrace columns with grass (or mud under fluid)
    // and turn the soft blocks beneath into dirt.
    @SuppressWarnings("deprecation")
        private static void terraceEarth(WorldGenLevel level, Planner.Column[] cols,
            BlockPos.MutableBlockPos pos) {
        // Covers only this chunk's dry columns marked as terrace.
        for (int a = 1; a <= 16; a++) {
            for (int b = 1; b <= 16; b++) {
                Planner.Column c = cols[a + b * CW];
                if (!c.terrace || c.wet()) {
                    continue;
                }
                // Scans six cells from terraceTop+2 down to terraceTop-3 for the first solid, dry,
                // non-replaceable block; for terraceTop 70, that is 72 down to 67.
                int y = c.terraceTop + 2;
                while (y > c.terraceTop - 4) {
                    BlockState st = level.m_8055_(pos.m_122178_(c.x, y, c.z));
                    if (!st.m_60795_() && st.m_60819_().m_76178_() && !st.m_247087_()) {
                        break; // solid
                    }
                    y--;
                }
                if (y <= c.terraceTop - 4) {
                    continue;
                }
                BlockState above = level.m_8055_(pos.m_122178_(c.x, y + 1, c.z));
                // The cap depends on whether the block above holds fluid: a dry cell above gives
                // grass, a fluid-filled one gives mud.
                BlockState cap = above.m_60819_().m_76178_() ? Blocks.f_50440_.m_49966_()
                        : Blocks.f_220864_.m_49966_();
                level.m_7731_(pos.m_122178_(c.x, y, c.z), cap, 2);
                // Looks at up to four blocks below the cap and stops at air or fluid; blocks not
                // in the list are kept, and the scan goes on past them.
                for (int k = 1; k <= 4; k++) {
                    BlockState st = level.m_8055_(pos.m_122178_(c.x, y - k, c.z));
                    if (st.m_60795_() || !st.m_60819_().m_76178_()) {
                        break;
                    }
                    if (st.m_204336_(BlockTags.f_13061_) || st.m_204336_(BlockTags.f_144274_)
                            || st.m_60713_(Blocks.f_49994_)
                            || st.m_204336_(BlockTags.f_13029_)
                            || st.m_60713_(Blocks.f_50062_) || st.m_60713_(Blocks.f_152497_)) {
                        level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    // Canal edges: lay a brick rim at the canal level on dry edge columns.
    @SuppressWarnings("deprecation")
        private static void canalEdges(WorldGenLevel level, Planner.Column[] cols,
            BlockPos.MutableBlockPos pos) {
        // Covers only this chunk's dry columns marked as canal edges.
        for (int a = 1; a <= 16; a++) {
            for (int b = 1; b <= 16; b++) {
                Planner.Column c = cols[a + b * CW];
                if (!c.canalEdge || c.wet()) {
                    continue;
                }
                int y = c.canalLevel;
                BlockState st = level.m_8055_(pos.m_122178_(c.x, y, c.z));
                if (!st.m_60819_().m_76178_()) {
                    continue; // holds fluid
                }
                // The hash, salted with 52, goes through the thresholds 0.55, 0.82 and 0.94 to
                // pick one of four rim blocks, so the mix is fixed for each position. The rim
                // overwrites whatever dry block, air included, is at canal level.
                double h = BankDecor.hash(c.x, y, c.z, 52L);
                Block rim = h < 0.55 ? Blocks.f_50222_
                        : h < 0.82 ? Blocks.f_50223_
                        : h < 0.94 ? Blocks.f_50224_ : Blocks.f_50652_;
                level.m_7731_(pos, rim.m_49966_(), 2);
                // Support a rim over air or replaceable blocks, and clear
                // replaceable blocks above it.
                BlockState under = level.m_8055_(pos.m_122178_(c.x, y - 1, c.z));
                // The support block is placed only under a rim that would otherwise rest on air or
                // on a replaceable block.
                if (under.m_60795_() || under.m_247087_()) {
                    level.m_7731_(pos, Blocks.f_50222_.m_49966_(), 2);
                }
                BlockState above = level.m_8055_(pos.m_122178_(c.x, y + 1, c.z));
                if (!above.m_60795_() && above.m_247087_() && above.m_60819_().m_76178_()) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    // Beach: find the top solid block between y 72 and 48 and regrade up to
    // four soft blocks below it with the biome's beach material.
    private static void beaches(WorldGenLevel level, Planner.Column[] cols,
            BlockPos.MutableBlockPos pos) {
        // Only this chunk's columns with bayQ below 1.5 are regraded.
        for (int a = 1; a <= 16; a++) {
            for (int b = 1; b <= 16; b++) {
                Planner.Column c = cols[a + b * CW];
                if (c.bayQ >= 1.5) {
                    continue;
                }
                // The scan covers y 72 down to 49, passing over air, fluid and replaceable blocks.
                // A column whose surface lies above 72 is read from 72, and one with no surface
                // found is skipped.
                int y = 72;
                while (y > 48) {
                    BlockState st = level.m_8055_(pos.m_122178_(c.x, y, c.z));
                    if (st.m_60795_()) {
                        y--;
                        continue;
                    }
                    if (!st.m_60819_().m_76178_()) {
                        y--;
                        continue; // water: keep going down
                    }
                    if (st.m_247087_()) {
                        y--; // replaceable blocks are not the surface
                        continue;
                    }
                    break; // solid
                }
                if (y <= 48) {
                    continue;
                }
                // The biome is read at the surface block found by the scan, which pos still points
                // at.
                Holder<Biome> biome = level.m_204166_(pos);
                float t = biome.m_203334_().m_47554_();
                boolean cold = t < 0.2f;
                boolean red = biome.m_203656_(BiomeTags.f_207607_);
                long gh = BlockPos.m_121882_(c.x, y, c.z) * -7046029254386353131L;
                // surf is four bits of a position hash, 0 to 15, and it drives every hashed choice
                // below.
                int surf = (int) ((gh >>> 35) & 15);
                // Shingle needs bayQ strictly between 0.85 and 1.08 and surf below 5, which is 5
                // picks in 16.
                boolean shingle = c.bayQ > 0.85 && c.bayQ < 1.08 && surf < 5;
                // The checks run in order: red biomes, then cold ones with an 8/5/3 split of the
                // 16 picks, then shingle, then low-bay columns with surf below 3, then the
                // default.
                BlockState top = red ? Blocks.f_49993_.m_49966_()
                        : cold ? (surf < 8 ? Blocks.f_49994_
                                : surf < 13 ? Blocks.f_49992_ : Blocks.f_50069_).m_49966_()
                                : shingle ? Blocks.f_49994_.m_49966_()
                                : c.bay && c.bayQ < 0.6 && surf < 3 ? Blocks.f_50129_.m_49966_()
                                : Blocks.f_49992_.m_49966_();
                BlockState sub = red ? Blocks.f_50394_.m_49966_()
                        : cold ? Blocks.f_49994_.m_49966_() : Blocks.f_50062_.m_49966_();
                // Only regrade blocks that are soft ground.
                for (int k = 0; k < 4; k++) {
                    BlockState st = level.m_8055_(pos.m_122178_(c.x, y - k, c.z));
                    if (!st.m_204336_(BlockTags.f_144274_)
                            && !st.m_60713_(Blocks.f_50440_) && !st.m_60713_(Blocks.f_50599_)
                            && !st.m_60713_(Blocks.f_50195_) && !st.m_60713_(Blocks.f_50127_)
                            && !st.m_60713_(Blocks.f_220864_) && !st.m_204336_(BlockTags.f_13061_)
                            && !st.m_60713_(Blocks.f_49992_) && !st.m_60713_(Blocks.f_49994_)) {
                        break;
                    }
                    level.m_7731_(pos, k == 0 ? top
                            : k == 1 && top.m_60713_(Blocks.f_49992_) ? top : sub, 2);
                    if (k == 0) {
                        // Clear a dry replaceable block above the new top.
                        BlockState above = level.m_8055_(pos.m_122178_(c.x, y + 1, c.z));
                        if (!above.m_60795_() && above.m_60819_().m_76178_()
                                && above.m_247087_()) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
        }
    }

    // Pool bed: a position-hashed mix of gravel, clay and cobblestones.
    private static BlockState poolBed(int x, int y, int z) {
        // Four bits of a position hash split the picks 7/3/3/3 of 16 over the four blocks.
        int pick = (int) ((BlockPos.m_121882_(x, y, z) * -7046029254386353131L >>> 35) & 15);
        return (pick < 7 ? Blocks.f_49994_
                : pick < 10 ? Blocks.f_50129_ : pick < 13 ? Blocks.f_50652_ : Blocks.f_50079_).m_49966_();
    }

    // Pool rims: around some pools, replace the first solid soft block near
    // the pool level with a hashed stone block.
    @SuppressWarnings("deprecation")
        private static void poolRims(WorldGenLevel level, Planner.Column[] cols,
            BlockPos.MutableBlockPos pos) {
        // Only pools with poolQ from 1 up to, but not including, 1.45 get rims; the lower range is
        // handled as pool beds in run instead.
        for (int a = 1; a <= 16; a++) {
            for (int b = 1; b <= 16; b++) {
                Planner.Column c = cols[a + b * CW];
                if (c.pool == null || c.poolQ < 1 || c.poolQ >= 1.45) {
                    continue;
                }
                int L = c.pool.level;
                int y = L + 2;
                // Scans the four cells from L+2 down to L-1, and the first solid, dry,
                // non-replaceable block ends the scan whether or not it is replaced.
                while (y >= L - 1) {
                    BlockState st = level.m_8055_(pos.m_122178_(c.x, y, c.z));
                    if (!st.m_60795_() && st.m_60819_().m_76178_() && !st.m_247087_()) {
                        if (st.m_204336_(BlockTags.f_144274_) || st.m_204336_(BlockTags.f_13061_)
                                || st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_49994_)
                                || st.m_60713_(Blocks.f_49992_)) {
                            // Two picks in sixteen leave the block as it is.
                            int pick = (int) ((pos.m_121878_() * -7046029254386353131L >>> 37) & 15);
                            Block rim = pick < 6 ? Blocks.f_50079_
                                    : pick < 9 ? Blocks.f_50652_
                                    : pick < 12 ? Blocks.f_50069_
                                    : pick < 14 ? Blocks.f_152544_ : null;
                            if (rim != null) {
                                level.m_7731_(pos, rim.m_49966_(), 2);
                            }
                        }
                        break;
                    }
                    y -= 1;
                }
            }
        }
    }

    private static BlockState bedBlock(Planner.Column c, int x, int y, int z) {
        long h = BlockPos.m_121882_(x, y, z) * -7046029254386353131L;
        int pick = (int) ((h >>> 35) & 15);
        if (c.lake) {
            return (pick < 6 ? Blocks.f_50493_ : pick < 10 ? Blocks.f_49994_
                    : pick < 13 ? Blocks.f_50129_ : Blocks.f_49992_).m_49966_();
        }
        if (c.hw > 3) {
            return (pick < 7 ? Blocks.f_49994_ : pick < 11 ? Blocks.f_49992_
                    : pick < 13 ? Blocks.f_50129_ : Blocks.f_50493_).m_49966_();
        }
        return (pick < 8 ? Blocks.f_49994_ : pick < 12 ? Blocks.f_50493_
                : pick < 14 ? Blocks.f_50546_ : Blocks.f_49992_).m_49966_();
    }

    /**
     * Reverses the window mapping used in run: x = x0-1 gives a = 0, and x = x0+17 gives a = 18,
     * which is out of range and returns null.
     */
    private static Planner.Column col(Planner.Column[] cols, int x0, int z0,
                                      int x, int z) {
        int a = x - x0 + 1, b = z - z0 + 1;
        if (a < 0 || b < 0 || a >= CW || b >= CW) {
            return null;
        }
        return cols[a + b * CW];
    }

    // Bank blocks placed during the current run, by packed position.
    private static final ThreadLocal<LongOpenHashSet> BANKS = ThreadLocal.withInitial(LongOpenHashSet::new);

    // Whether water at this cell would stay put; open neighbours that could
    // leak are closed with bank blocks.
    private static boolean holdIn(WorldGenLevel level, Planner.Column[] cols, int x0, int z0,
                                  LongOpenHashSet water, BlockPos at) {
        // Still water means a non-channel column that also has any of the still-water flags;
        // channel sides are channel columns whose dist exceeds 0.75.
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        Planner.Column me = col(cols, x0, z0, at.m_123341_(), at.m_123343_());
        boolean still = me != null && !me.channel
                && (me.lake || me.springQ < 1 || me.poolQ < 1 || me.wetland || me.oasisQ < 1);
        boolean side = me != null && me.channel && me.dist > 0.75;
        // In this first loop, reaching a drop returns false before any block is written, so a
        // failed cell never leaves bank blocks behind.
        if (still || side) {
            // Still water and channel sides fail when a horizontal neighbour
            // opens onto a drop with no ground within four blocks.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                neighbor.m_122159_(at, d);
                if (water.contains(neighbor.m_121878_()) || !spillsInto(level.m_8055_(neighbor))) {
                    continue;
                }
                Planner.Column nc = col(cols, x0, z0,
                        neighbor.m_123341_(), neighbor.m_123343_());
                // A planned wet column next to the cell is left alone, since water is expected
                // there.
                if (nc != null && nc.wet()) {
                    continue;
                }
                if (!groundWithin(level, neighbor, 4)) {
                    return false;
                }
            }
        }
        // The second loop seals openings. The cell below is always sealed when open and not
        // masked. A side opening is left open when it faces a wet column with any water flag, or a
        // drop with no ground within four blocks.
        for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH,
                Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            neighbor.m_122159_(at, d);
            if (water.contains(neighbor.m_121878_())) {
                continue; // becomes water itself
            }
            if (!spillsInto(level.m_8055_(neighbor))) {
                continue;
            }
            if (d != Direction.DOWN) {
                Planner.Column nc = col(cols, x0, z0, neighbor.m_123341_(), neighbor.m_123343_());
                if (nc != null && nc.wet() && (nc.channel || nc.lake || nc.springQ < 1 || nc.poolQ < 1
                        || nc.wetland || nc.oasisQ < 1) || !groundWithin(level, neighbor, 4)) {
                    continue;
                }
            }
            // Each sealed neighbour is added to the bank set, which groundLike and groundWithin
            // then ignore as ground and aprons later slope outward.
            level.m_7731_(neighbor, bankBlock(level, neighbor), 2);
            BANKS.get().add(neighbor.m_121878_());
        }
        return true;
    }

    /**
     * The block is copied from the surrounding ground when any qualifies, and otherwise built from
     * the neighbour-class vote in mixedBank.
     */
    private static BlockState bankBlock(WorldGenLevel level, BlockPos at) {
        // Prefer the ground the bank touches.
        BlockState like = groundLike(level, at);
        if (like != null) {
            return like;
        }
        return mixedBank(level, at);
    }

    // The most common ground block around the cell, or null if there is none.
    @SuppressWarnings("deprecation")
        private static BlockState groundLike(WorldGenLevel level, BlockPos at) {
        // Samples nine cells: the four sides and the cell below at the cell's own height, then the
        // four sides one block lower. Cells in the bank set, cells holding fluid, non-solid cells
        // and non-ground blocks are skipped.
        BlockState best = null;
        int bestN = 0;
        BlockState[] seen = new BlockState[9];
        int[] count = new int[9];
        int size = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy >= -1; dy--) {
            for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH,
                    Direction.EAST, Direction.WEST, Direction.DOWN}) {
                if (dy == -1 && d == Direction.DOWN) {
                    continue; // only one block below
                }
                pos.m_122178_(at.m_123341_() + d.m_122429_(),
                        at.m_123342_() + dy + d.m_122430_(),
                        at.m_123343_() + d.m_122431_());
                if (BANKS.get().contains(pos.m_121878_())) {
                    continue; // other bank blocks aren't ground
                }
                BlockState st = level.m_8055_(pos);
                if (!st.m_60819_().m_76178_() || !st.m_60804_(level, pos)) {
                    continue;
                }
                if (!ground(st)) {
                    continue;
                }
                if (st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_50599_)
                        || st.m_60713_(Blocks.f_50195_)) {
                    st = Blocks.f_50493_.m_49966_(); // covered soils count as dirt
                }
                int i = 0;
                // Kinds are matched by state identity. A kind must strictly beat bestN to win, so
                // on a tie the kind that reached the count first is kept.
                while (i < size && seen[i] != st) {
                    i++;
                }
                if (i == size) {
                    if (size == seen.length) {
                        continue;
                    }
                    seen[size] = st;
                    size++;
                }
                if (++count[i] > bestN) {
                    bestN = count[i];
                    best = st;
                }
            }
        }
        if (best == null) {
            return null;
        }
        // open checks only whether the block directly above is air.
        boolean open = level.m_8055_(at.m_7494_()).m_60795_();
        if (best.m_60713_(Blocks.f_50493_) && open) {
            // Dirt open to the sky becomes grass; grass directly below turns to dirt.
            if (level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_50440_)) {
                level.m_7731_(at.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
            }
            return Blocks.f_50440_.m_49966_();
        }
        // Sand and gravel over air fall back to blocks that don't fall.
        if (best.m_60713_(Blocks.f_49992_) && !open && level.m_8055_(at.m_7495_()).m_60795_()) {
            return Blocks.f_50062_.m_49966_();
        }
        if (best.m_60713_(Blocks.f_49994_) && level.m_8055_(at.m_7495_()).m_60795_()) {
            return Blocks.f_50069_.m_49966_();
        }
        return best;
    }

    // Natural ground blocks a bank may copy.
    private static boolean ground(BlockState st) {
        // The kinds a bank may copy; groundLike ignores every other block.
        return st.m_204336_(BlockTags.f_144274_) || st.m_60713_(Blocks.f_50440_)
                || st.m_204336_(BlockTags.f_13029_) || st.m_60713_(Blocks.f_49994_)
                || st.m_60713_(Blocks.f_50129_) || st.m_60713_(Blocks.f_220864_)
                || st.m_204336_(BlockTags.f_13061_) || st.m_204336_(BlockTags.f_198156_)
                || st.m_60713_(Blocks.f_50062_) || st.m_60713_(Blocks.f_50394_)
                || st.m_60713_(Blocks.f_152497_) || st.m_60713_(Blocks.f_152597_)
                || st.m_60713_(Blocks.f_50137_) || st.m_60713_(Blocks.f_50127_)
                || st.m_60713_(Blocks.f_50354_);
    }

    // Fallback bank: count sand, soil and rock neighbours and pick a hashed
    // block of the winning kind.
    @SuppressWarnings("deprecation")
        private static BlockState mixedBank(WorldGenLevel level, BlockPos at) {
        // Votes among the five neighbours below and to the sides, counting only solid ones with no
        // fluid. The sand tag is checked first, the listed soil blocks next, and every other block
        // counts as rock.
        int rock = 0, soil = 0, sand = 0;
        for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH,
                Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            BlockState st = level.m_8055_(at.m_121945_(d));
            if (!st.m_60819_().m_76178_() || !st.m_60804_(level, at.m_121945_(d))) {
                continue;
            }
            if (st.m_204336_(BlockTags.f_13029_)) {
                sand++;
            } else if (st.m_204336_(BlockTags.f_144274_) || st.m_60713_(Blocks.f_50440_)
                    || st.m_60713_(Blocks.f_220864_) || st.m_60713_(Blocks.f_152544_)
                    || st.m_60713_(Blocks.f_49994_) || st.m_60713_(Blocks.f_50129_)) {
                soil++;
            } else {
                rock++;
            }
        }
        long h = at.m_121878_() * -7046029254386353131L; // stateless jitter
        // pick takes three hash bits, 0 to 7, so each split below is in eighths.
        int pick = (int) ((h >>> 33) & 7);
        boolean open = level.m_8055_(at.m_7494_()).m_60795_();
        // Sand must strictly beat soil and at least match rock. Soil wins ties with rock, so a
        // cell with no solid neighbours, 0/0/0, takes the soil branch.
        if (sand > soil && sand >= rock) {
            return (pick < 6 ? Blocks.f_49992_ : Blocks.f_50062_).m_49966_();
        }
        if (soil >= rock) {
            if (open) {
                // Open soil banks use the first block for 1 pick in 8 and the second for the other
                // 7.
                return (pick < 1 ? Blocks.f_152544_ : Blocks.f_50440_).m_49966_();
            }
            // Covered soil bank: grass directly below turns to dirt.
            if (level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_50440_)) {
                level.m_7731_(at.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
            }
            // Covered soil banks split the picks 4/2/1/1 of 8.
            return (pick < 4 ? Blocks.f_50493_ : pick < 6 ? Blocks.f_50546_
                    : pick < 7 ? Blocks.f_152549_ : Blocks.f_152544_).m_49966_();
        }
        // Rock banks split the picks 3/2/2/1 of 8.
        return (pick < 3 ? Blocks.f_50069_ : pick < 5 ? Blocks.f_50652_
                : pick < 7 ? Blocks.f_50079_ : Blocks.f_50334_).m_49966_();
    }

    /**
     * Checks the blocks 1 to depth below, so with depth 4 the cell itself is not checked. Bank
     * blocks from this run don't count, but any solid block or any fluid does.
     */
    private static boolean groundWithin(WorldGenLevel level, BlockPos at, int depth) {
        for (int k = 1; k <= depth; k++) {
            if (BANKS.get().contains(at.m_6625_(k).m_121878_())) {
                continue;
            }
            BlockState st = level.m_8055_(at.m_6625_(k));
            if (st.m_60804_(level, at.m_6625_(k)) || !st.m_60819_().m_76178_()) {
                return true;
            }
        }
        return false;
    }

    // Tree parts: logs, leaves and related blocks, plus modded blocks whose
    // names mark them as tree parts.
    static boolean tree(BlockState st) {
        // Block tags, the leaves class and three named blocks are checked first. After that, only
        // blocks from namespaces other than minecraft are matched, by substrings of their registry
        // path.
        if (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13035_)
                || st.m_60734_() instanceof LeavesBlock
                || st.m_60713_(Blocks.f_50717_) || st.m_60713_(Blocks.f_50191_)
                || st.m_60713_(Blocks.f_271445_)) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        if (id != null && !id.m_135827_().equals("minecraft")) {
            String path = id.m_135815_();
            return path.contains("branch") || path.contains("trunk") || path.contains("leaves")
                    || path.contains("log") || path.contains("roots");
        }
        return false;
    }

    // Modded "rooty" blocks at the base of trees.
    private static boolean rooty(BlockState st) {
        // Matches only blocks from namespaces other than minecraft whose registry path contains
        // the substring.
        var id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
        return id != null && !id.m_135827_().equals("minecraft")
                && id.m_135815_().contains("rooty");
    }

    // Removes trees standing in a water column, then fills the cleared
    // column with water.
    static void clearTrees(WorldGenLevel level, int x, int water, int z, BlockPos.MutableBlockPos pos) {
        // Looks down 24 cells from the water surface. Tree blocks become air, and a rooty block
        // becomes dirt and ends the scan, as does any solid, dry, non-replaceable block. Air,
        // replaceable blocks and fluid cells are passed over.
        boolean found = false;
        for (int y = water; y > water - 24; y--) {
            BlockState st = level.m_8055_(pos.m_122178_(x, y, z));
            if (tree(st)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                found = true;
            } else if (rooty(st)) {
                level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 2);
                found = true;
                break;
            } else if (!st.m_60795_() && !st.m_247087_() && st.m_60819_().m_76178_()) {
                break;
            }
        }
        if (!found) {
            return; // no tree here
        }
        // Clears the trunk upward through air, for up to 23 cells above the surface, until some
        // other block appears.
        for (int y = water + 1; y < water + 24; y++) {
            BlockState st = level.m_8055_(pos.m_122178_(x, y, z));
            if (tree(st)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            } else if (st.m_60795_()) {
                continue;
            } else {
                break;
            }
        }
        // Clear nearby tree blocks above the water, except persistent leaves.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int y = water + 1; y < water + 18; y++) {
                    BlockState st = level.m_8055_(pos.m_122178_(x + dx, y, z + dz));
                    if (tree(st)
                            && (!st.m_61138_(LeavesBlock.f_54419_)
                                || !st.m_61143_(LeavesBlock.f_54419_))) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        // Refills the column from the surface down, skipping cells that already hold fluid, until
        // it meets a dry block water can't replace.
        for (int y = water; y > water - 24; y--) {
            BlockState st = level.m_8055_(pos.m_122178_(x, y, z));
            if (st.m_60819_().m_76178_()) {
                if (!fillable(st)) {
                    return; // reached a block water can't replace
                }
                level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 2);
            }
        }
    }

    // Air, or a dry block that water may replace.
    static boolean fillable(BlockState st) {
        // Grouped as: air, or a block with no fluid that water may replace.
        return st.m_60795_() || st.m_60819_().m_76178_() && st.m_60722_(Fluids.f_76193_);
    }

    // A dry cell water can flow into: air, or a dry block water may replace.
    static boolean spillsInto(BlockState st) {
        // Any cell that already holds fluid is rejected first, so existing water never counts as
        // an opening.
        if (!st.m_60819_().m_76178_()) {
            return false;
        }
        return st.m_60795_() || st.m_60722_(Fluids.f_76193_);
    }

}
