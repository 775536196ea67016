/*
 * Checks on one shared world with view 4 that structure starts stay off planned water while the
 * avoidance toggle is on, that planned canals end at village starts and turn toward them, and that
 * water mobs spawn only in water and stop when mob spawning or the fauna toggle is off. Water is
 * judged by asking the planner for the column at each point. Toggles switched off are restored in
 * finally blocks, so later tests in the class still see them on.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.RegionPlan;
import com.ralveza.rivergence.world.RiverAccess;

import net.minecraft.client.main.Main;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.phys.AABB;

/** Surface structures keep off planned water, and canals lead to villages. Fish, axolotls and frogs spawn in it. */
class StructuresAndFaunaTest {
    @TempDir static Path dir;
    static Main game;

    @BeforeAll
    static void start() throws Exception { game = Game.start(dir, 12345L, 4); }

    /** Starts recorded in a square of chunks, and how many lie on planned water by the mixin's rule. */
    static int[] starts(int cx0, int cz0) {
        // The planner is reached by casting the world's random state to RiverAccess.
        Planner p = ((RiverAccess) game.level().m_7726_().m_214994_()).rivergence$planner();
        // One Column is reused for every lookup; column fills it in place, so its fields are read
        // right after each call.
        Planner.Column c = new Planner.Column();
        int all = 0, wet = 0;
        // The square is 64 chunks a side from the given corner chunk, 4096 chunks, each generated
        // up to the structure-starts step.
        for (int cx = cx0; cx < cx0 + 64; cx++)
            for (int cz = cz0; cz < cz0 + 64; cz++)
                for (StructureStart s : game.level().m_7726_().getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, true).getAllStarts().values()) {
                    all++;
                    // Jigsaw structures are sampled over a 40-block radius, others over 16.
                    int r = s.structure() instanceof JigsawStructure ? 40 : 16;
                    boolean onWater = false;
                    // Samples a 4-block grid inside the circle: with r 16 the offsets run -16 to
                    // 16, 9 by 9 points, and those with dx²+dz² over 256 are skipped, e.g. (16,
                    // 16) at 512.
                    for (int dx = -r; dx <= r; dx += 4)
                        for (int dz = -r; dz <= r; dz += 4) {
                            if (dx * dx + dz * dz > r * r) continue;
                            p.column(s.position().getX() + dx, s.position().getZ() + dz, c, true);
                            // A point counts only if the column is wet, neither canal nor paddy,
                            // and the start lies higher than 12 below the water, e.g. water at 70
                            // flags a start at 59 but not at 58.
                            if (c.wet() && !c.canal && !c.paddy && s.position().getY() > c.water - 12) onWater = true;
                        }
                    if (onWater) wet++;
                }
        return new int[]{all, wet};
    }

    @Test
    void structuresStartOffTheWaterOnlyWhileAsked() {
        // Chunks -64 to -1 on both axes here, 0 to 63 in the off case, so the second run's starts
        // are generated only after the toggle is turned off.
        int[] kept = starts(-64, -64);
        assertTrue(kept[0] > 10 && kept[1] == 0, kept[0] + " starts, " + kept[1] + " on water");
        RivergenceConfig.STRUCTURES_AVOID.set(false);
        // The finally block restores the toggle even when the assertion fails, since the class
        // shares one world.
        try {
            assertTrue(starts(0, 0)[1] > 0);
        } finally {
            RivergenceConfig.STRUCTURES_AVOID.set(true);
        }
    }

    /** Canals are led to the villages of the game's village grid, so each reaches a village start. */
    @Test
    void canalsLeadToVillageStarts() {
        Planner p = ((RiverAccess) game.level().m_7726_().m_214994_()).rivergence$planner();
        List<RegionPlan.Canal> canals = p.region(0, 0, true).canals;
        // An empty list would let the loop pass with nothing checked, so at least one canal is
        // required.
        assertTrue(!canals.isEmpty());
        // Shifting a canal's village point right by 4 gives its chunk, whose starts must include a
        // jigsaw structure.
        for (RegionPlan.Canal k : canals)
            assertTrue(game.level().m_7726_().getChunk((int) k.vx >> 4, (int) k.vz >> 4, ChunkStatus.STRUCTURE_STARTS, true)
                    .getAllStarts().keySet().stream().anyMatch(s -> s instanceof JigsawStructure), k.vx + ", " + k.vz);
        // A first run from the river of odd length still turns its corner toward the village.
        List<RegionPlan.Canal> north = p.region(0, -1, true).canals;
        boolean turned = false;
        // A turn is two canals of one village, one along x and one not, sharing an endpoint, where
        // the first has an odd length x1-x0+z1-z0, e.g. 0 to 7 gives 7, and holds the village's
        // farthest endpoint.
        for (RegionPlan.Canal a : north)
            for (RegionPlan.Canal b : north)
                turned |= a.vx == b.vx && a.vz == b.vz && a.alongX != b.alongX && (a.x1 - a.x0 + a.z1 - a.z0) % 2 == 1
                        && farthest(a, north) && (a.x0 == b.x0 && a.z0 == b.z0 || a.x0 == b.x1 && a.z0 == b.z1 || a.x1 == b.x0 && a.z1 == b.z0 || a.x1 == b.x1 && a.z1 == b.z1);
        assertTrue(turned);
    }

    /** Whether the canal holds its village's endpoint farthest from the village: the river end of the first run. */
    static boolean farthest(RegionPlan.Canal a, List<RegionPlan.Canal> canals) {
        // best starts at 0 since distances are never negative; exact equality works because both
        // sides come from the same hypot calls on the same values.
        double best = 0;
        for (RegionPlan.Canal k : canals)
            if (k.vx == a.vx && k.vz == a.vz) best = Math.max(best, Math.max(Math.hypot(k.x0 - k.vx, k.z0 - k.vz), Math.hypot(k.x1 - k.vx, k.z1 - k.vz)));
        return best == Math.max(Math.hypot(a.x0 - a.vx, a.z0 - a.vz), Math.hypot(a.x1 - a.vx, a.z1 - a.vz));
    }

    static List<Mob> life() {
        var p = game.player();
        // A box reaching 80 blocks either way of the player on the two horizontal axes and from
        // -64 to 320 in height, filtered by the predicate to water animals, axolotls and frogs.
        return game.level().m_6443_(Mob.class, new AABB(p.m_20185_() - 80, -64, p.m_20189_() - 80, p.m_20185_() + 80, 320, p.m_20189_() + 80),
                m -> m instanceof WaterAnimal || m instanceof Axolotl || m instanceof Frog);
    }

    @Test
    void waterLifeSpawnsInPlannedWaterUnlessTurnedOff() {
        game.handle("move 112 74 -224");
        game.handle("tick 300");
        List<Mob> life = life();
        assertTrue(life.size() > 3, life.toString());
        // Each counted mob's block must pass the fluid tag check, or the mob's own description is
        // the failure message.
        for (Mob m : life) assertTrue(game.level().m_6425_(m.m_20183_()).m_205070_(FluidTags.f_13131_), m.toString());

        game.handle("/gamerule doMobSpawning false");
        game.handle("tick 300");
        // With mob spawning off, 300 more ticks must leave the count unchanged.
        assertEquals(life.size(), life().size());
        game.handle("/gamerule doMobSpawning true");
        RivergenceConfig.FAUNA.set(false);
        try {
            game.handle("tick 300");
            // Spawning is back on here, so an unchanged count after 300 ticks pins the stop on the
            // fauna toggle alone.
            assertEquals(life.size(), life().size());
        } finally {
            RivergenceConfig.FAUNA.set(true);
        }
    }
}
