/*
 * Spawns frogs and water mobs in fresh water that the river planner describes. init adds a
 * level-tick listener that, every 50 game ticks in the overworld, samples three random columns
 * around each player; populate samples a square area on demand. Both reuse one Planner.Column per
 * call, fill it through planner.column and hand suitable wet columns to trySpawn. trySpawn picks
 * frogs or a group of water mobs from the column's flags, the measured water depth, a nearby mob
 * cap and the biome temperature. Nothing happens when RiverAccess yields no planner.
 */
package com.ralveza.rivergence.world;

import com.ralveza.rivergence.RivergenceConfig;
import com.ralveza.rivergence.plan.Planner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Spawns frogs and water life in planned fresh water: periodically
 * around players in the overworld, and on demand through
 * {@link #populate}. All spawns are NATURAL.
 */
public final class FaunaSpawner {

    private FaunaSpawner() {}

    public static void init() {
        // Each call adds another listener, so calling init twice would run the spawning pass twice
        // per matching tick.
        MinecraftForge.EVENT_BUS.addListener(FaunaSpawner::tick);
    }

    private static void tick(TickEvent.LevelTickEvent e) {
        // Only the END phase of a server-side overworld level is handled; client levels and other
        // dimensions return at once.
        if (e.phase != TickEvent.Phase.END
                || !(e.level instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46428_) return;
        // Game time must be a multiple of 50, e.g. 100 or 150 but not 120, and the fauna config
        // switch must be on.
        if (level.m_46467_() % 50L != 0L || !RivergenceConfig.fauna()) return;
        // The pass is skipped when the checked game rule is off.
        if (!level.m_46469_().m_46207_(GameRules.f_46134_)) return;
        Planner planner = ((RiverAccess) level.m_7726_()
                .m_214994_()).rivergence$planner();
        if (planner == null) return;
        RandomSource r = level.f_46441_;
        // planner.column overwrites this one Column for every sample, so its fields only describe
        // the latest sampled column.
        Planner.Column c = new Planner.Column();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            // A few random spots 20..64 blocks around the player.
            for (int tries = 0; tries < 3; tries++) {
                double ang = r.m_188500_() * Math.PI * 2.0;
                // The distance is 20 plus up to just under 44, so samples fall on a ring from 20
                // to under 64 blocks out.
                double dist = 20.0 + r.m_188500_() * 44.0;
                // Math.floor rather than a cast keeps negative coordinates rounding down, e.g.
                // -3.2 gives -4 where a cast would give -3.
                int x = (int) Math.floor(p.m_20185_() + Math.cos(ang) * dist);
                int z = (int) Math.floor(p.m_20189_() + Math.sin(ang) * dist);
                if (!level.m_46805_(new BlockPos(x, 0, z))) continue;
                planner.column(x, z, c, false);
                // The column needs a plan, water, and a surface above WaterPlacer.SEA_TOP, so
                // sea-level water is left alone.
                if (c.plan != null && c.wet() && c.water > WaterPlacer.SEA_TOP) {
                    trySpawn(level, c, x, z, r);
                }
            }
        }
    }

    public static void populate(ServerLevel level, int cx, int cz, int radius, int tries) {
        Planner planner = ((RiverAccess) level.m_7726_()
                .m_214994_()).rivergence$planner();
        if (planner == null) return;
        Planner.Column c = new Planner.Column();
        RandomSource r = level.f_46441_;
        for (int i = 0; i < tries; i++) {
            // For a bounded draw of 0..2*radius-1, offsets run from -radius to radius-1; with
            // radius 8 that is -8..7.
            int x = cx + r.m_188503_(2 * radius) - radius;
            int z = cz + r.m_188503_(2 * radius) - radius;
            planner.column(x, z, c, true);
            // Unlike tick, bays are accepted here, and there is no check that the column has a
            // plan.
            if (c.wet() && (c.water > WaterPlacer.SEA_TOP || c.bay)) {
                trySpawn(level, c, x, z, r);
            }
        }
    }

    private static void frogs(ServerLevel level, Planner.Column c, int x, int z, RandomSource r) {
        BlockPos at = new BlockPos(x, c.water, z);
        // The surface block must hold water and the block above it must pass the air check, or no
        // frog is placed.
        if (!level.m_6425_(at).m_205070_(FluidTags.f_13131_)
                || !level.m_8055_(at.m_7494_()).m_60795_()) return;
        // The box spans 32 by 8 by 32 blocks around the surface; four or more frogs already inside
        // block the spawn.
        AABB near = new AABB(x - 16, c.water - 4, z - 16, x + 16, c.water + 4, z + 16);
        if (level.m_45976_(Frog.class, near).size() >= 4) return;
        int n = 1 + r.m_188503_(2);
        for (int i = 0; i < n; i++) {
            Mob frog = EntityType.f_217012_.m_20615_(level);
            if (frog == null) return;
            // Each frog is offset by -1, 0 or +1 on x and z from the column centre and sits 0.9
            // above the water level, with a random yaw.
            frog.m_7678_(x + 0.5 + r.m_188503_(3) - 1.0, c.water + 0.9,
                    z + 0.5 + r.m_188503_(3) - 1.0, r.m_188501_() * 360.0F, 0.0F);
            frog.m_6518_(level, level.m_6436_(at), MobSpawnType.NATURAL, null, null);
            level.m_47205_(frog);
        }
    }

    /** Whether a lily pad lies within 3 blocks horizontally at height y. */
    private static boolean padsNear(ServerLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (level.m_8055_(m.m_122178_(x + dx, y, z + dz)).m_60713_(Blocks.f_50196_)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void trySpawn(ServerLevel level, Planner.Column c, int x, int z, RandomSource r) {
        // Wetland columns send 60% of tries to frogs, and the method returns even if frogs placed
        // nothing.
        if (c.wetland && r.m_188501_() < 0.6F) {
            frogs(level, c, x, z, r);
            return;
        }
        // Margins are lakes, beaver ponds, or columns inside a pool or oasis field (quality below
        // 1).
        boolean margin = c.lake || c.beaver || c.poolQ < 1.0F || c.oasisQ < 1.0F;
        if (margin && r.m_188501_() < 0.35F && padsNear(level, x, c.water + 1, z)) {
            frogs(level, c, x, z, r);
            return;
        }
        // Pools count as still water only when their radius is at least 3.5; a channel that is
        // none of these counts as river.
        boolean still = c.lake || c.wetland || c.springQ < 1.0F || c.oasisQ < 1.0F || c.bay
                || (c.poolQ < 1.0F && c.pool.r >= 3.5);
        boolean river = c.channel && !still;
        // River columns whose hw is below 1.6 get no spawns.
        if (river && c.hw < 1.6) return;
        if (!still && !river) return;
        int top = c.water;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, top, z);
        // Measure water depth below the surface, up to 12 blocks.
        int depth;
        // The loop stops at the first non-water block or at 12; water at top, top-1 and top-2 only
        // gives depth 3.
        for (depth = 0; depth < 12
                && level.m_6425_(m.m_122178_(x, top - depth, z)).m_205070_(FluidTags.f_13131_); depth++) {}
        // Still water needs at least two blocks of depth, rivers one.
        if (depth < (still ? 2 : 1)) return;
        AABB near = new AABB(x - 20, top - 10, z - 20, x + 20, top + 4, z + 20);
        // At most 7 water animals or axolotls may already be in the 40 by 14 by 40 box for lakes,
        // otherwise 4.
        int cap = still ? (c.lake ? 7 : 4) : 4;
        if (level.m_6443_(Mob.class, near,
                mob -> mob instanceof WaterAnimal || mob instanceof Axolotl).size() >= cap) return;
        Holder<Biome> biome = level.m_204166_(m.m_122178_(x, top, z));
        // Temperatures from 0.3 up to 0.8 count as neither warm nor cold.
        boolean warm = biome.m_203334_().m_47554_() >= 0.8F;
        boolean cold = biome.m_203334_().m_47554_() < 0.3F;
        EntityType<? extends Mob> type;
        int group;
        if (river) {
            // Cold rivers always get the first type, others 60% of the time; groups hold 1-4 mobs
            // when hw is at least 4, else 1-2.
            type = cold || r.m_188501_() < 0.6F ? EntityType.f_20519_ : EntityType.f_20556_;
            group = 1 + r.m_188503_(c.hw >= 4.0F ? 4 : 2);
        } else {
            float f = r.m_188501_();
            // One draw f serves both tests: for a warm non-bay column, f below 0.3 takes the first
            // branch and 0.3 up to 0.75 the second.
            if (!cold && !c.bay && f < 0.3F) {
                type = EntityType.f_147039_;
                group = 1 + r.m_188503_(2);
            } else if (warm && f < 0.75F) {
                type = EntityType.f_20489_;
                group = 2 + r.m_188503_(4);
            } else {
                type = cold || r.m_188499_() ? EntityType.f_20519_ : EntityType.f_20556_;
                group = 1 + r.m_188503_(3);
            }
        }
        for (int i = 0; i < group; i++) {
            // With depth 5 the y offset is 0..3, so y runs from top down to top-3; Math.max keeps
            // the bound at 1 when depth is 1, giving y = top.
            int y = top - r.m_188503_(Math.max(1, depth - 1));
            BlockPos at = new BlockPos(x + r.m_188503_(3) - 1, y, z + r.m_188503_(3) - 1);
            // A spot that is not a water source is skipped, not retried, so a group may come out
            // smaller.
            if (!level.m_6425_(at).m_205070_(FluidTags.f_13131_) || !level.m_6425_(at).m_76170_()) continue;
            Mob mob = type.m_20615_(level);
            if (mob == null) continue;
            mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5,
                    r.m_188501_() * 360.0F, 0.0F);
            mob.m_6518_(level, level.m_6436_(at), MobSpawnType.NATURAL, null, null);
            level.m_47205_(mob);
        }
    }
}
