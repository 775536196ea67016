/*
 * Checks generated terrain against the planner's own column answers. Points come from the find
 * command's chat output, the player is moved there so the chunks generate, and the 48 by 48 block
 * square round each point is compared column by column with what the planner marks as wet, carved,
 * bay apron or planted. The planner is fetched once from the world's random state and shared by
 * all tests; the flora test turns its toggle off only inside a try block.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.world.RiverAccess;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.GenerationStep;

/** New chunks are carved, watered and planted by the plan; vanilla springs are gone. */
class WorldGenTest {
    @TempDir static Path dir;
    static Main game;
    static Planner planner;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(dir, 12345L);
        planner = ((RiverAccess) game.level().m_7726_().m_214994_()).rivergence$planner();
    }

    /** The points the find command lists for a kind, nearest first. */
    static List<int[]> find(String kind) {
        // Reads only the chat lines this command adds and takes the first bracketed x, y, z from
        // each; lines without one, such as the header, are dropped.
        int before = game.chat().size();
        game.handle("/rivergence find " + kind);
        List<int[]> out = new ArrayList<>();
        for (String line : game.chat().subList(before, game.chat().size())) {
            Matcher m = Pattern.compile("\\[(-?\\d+), (-?\\d+), (-?\\d+)\\]").matcher(line);
            if (m.find()) out.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
        }
        return out;
    }

    /** Moves the player, so the chunks round the point are generated; 24 blocks round it are kept. */
    static int[] visit(int[] p) {
        // Returns the same array so a call can wrap find, as in visit(find(...).get(0)).
        game.handle("move " + p[0] + " " + p[1] + " " + p[2]);
        return p;
    }

    @Test
    void channelsAreCarvedIntoHigherGround() {
        int[] at = visit(find("waterfall").get(0));
        var router = game.level().m_7726_().m_214994_().m_224578_();
        int carved = 0, open = 0;
        Planner.Column c = new Planner.Column();
        for (int x = at[0] - 24; x < at[0] + 24; x++)
            for (int z = at[2] - 24; z < at[2] + 24; z++) {
                planner.column(x, z, c, true);
                // Only wet columns whose water stands above 63 are judged; water at 63 or lower is
                // skipped.
                if (!c.wet() || c.water <= 63) continue;
                // Natural ground stood above the planned water level here.
                if (router.f_209391_().m_207386_(new DensityFunction.SinglePointContext(x, c.water, z)) <= 0) continue;
                carved++;
                if (!game.level().m_8055_(new BlockPos(x, c.water, z)).isSolid()) open++;
            }
        // At least half the carved columns must be open at the water height, e.g. 40 carved needs
        // 21 open.
        assertTrue(carved > 0 && open * 2 > carved, carved + " carved, " + open + " open");
    }

    @Test
    void plannedWaterStandsInNewChunks() {
        assertPlannedWaterStands(visit(find("waterfall").get(0)));
    }

    /** Oases are planned from the biomes, which the first chunk's structure step hands over. */
    @Test
    void oasesListedNearbyHoldWater() {
        // Only oases within 1000 blocks of the origin, by their x and z, are visited.
        List<int[]> near = find("oasis").stream().filter(o -> Math.hypot(o[0], o[2]) < 1000).toList();
        assertTrue(!near.isEmpty());
        for (int[] o : near) assertPlannedWaterStands(visit(o));
    }

    static void assertPlannedWaterStands(int[] at) {
        int wet = 0, water = 0;
        Planner.Column c = new Planner.Column();
        for (int x = at[0] - 24; x < at[0] + 24; x++)
            for (int z = at[2] - 24; z < at[2] + 24; z++) {
                planner.column(x, z, c, true);
                if (!c.wet() || c.water <= 63) continue;
                wet++;
                if (game.level().m_6425_(new BlockPos(x, c.water, z)).m_205070_(FluidTags.f_13131_)) water++;
            }
        // Needs more than 100 wet columns, of which over 90 percent hold water, e.g. 200 wet needs
        // at least 181.
        assertTrue(wet > 100 && water > wet * 0.9, water + " of " + wet + " planned columns hold water at " + at[0] + ", " + at[2]);
    }

    /** The dry apron round a bay is regraded to beach: its top ground is sand or gravel. */
    @Test
    void bayApronsAreBeaches() {
        visit(new int[]{0, 91, 0});
        int[] at = visit(find("bay").get(0));
        int apron = 0, beach = 0;
        Planner.Column c = new Planner.Column();
        for (int x = at[0] - 24; x < at[0] + 24; x++)
            for (int z = at[2] - 24; z < at[2] + 24; z++) {
                planner.column(x, z, c, true);
                // Only columns with bayQ from 1.0 up to but not including 1.5 are taken as apron.
                if (c.bayQ < 1.0 || c.bayQ >= 1.5) continue;
                // Scans down from 72 to the first solid block, stopping at 48, to find the top
                // ground of the column.
                int y = 72;
                while (y > 48 && !game.level().m_8055_(new BlockPos(x, y, z)).isSolid()) y--;
                Block top = game.level().m_8055_(new BlockPos(x, y, z)).m_60734_();
                apron++;
                if (top == Blocks.f_49992_ || top == Blocks.f_49994_) beach++;
            }
        // Needs more than 100 apron columns, over 90 percent of them beach, e.g. 150 apron needs
        // at least 136.
        assertTrue(apron > 100 && beach > apron * 0.9, beach + " of " + apron + " apron columns are beach");
    }

    @Test
    void waterPlantsGrowOnlyWhileFloraIsOn() {
        List<int[]> lakes = find("lake");
        // The nearest lake is checked with flora on and the last listed one with flora off, so the
        // second check looks at a different lake.
        assertTrue(plantsRound(visit(lakes.get(0))) > 0);
        RivergenceConfig.FLORA.set(false);
        try {
            assertEquals(0, plantsRound(visit(lakes.get(lakes.size() - 1))));
        } finally {
            RivergenceConfig.FLORA.set(true);
        }
    }

    static int plantsRound(int[] at) {
        int n = 0;
        for (int x = at[0] - 24; x < at[0] + 24; x++)
            for (int z = at[2] - 24; z < at[2] + 24; z++)
                for (int y = 40; y < 100; y++) {
                    Block b = game.level().m_8055_(new BlockPos(x, y, z)).m_60734_();
                    if (b == Blocks.f_50037_ || b == Blocks.f_50038_ || b == Blocks.f_50575_ || b == Blocks.f_50196_) n++;
                }
        return n;
    }

    @Test
    void vanillaSpringsAreRemovedFromOverworldBiomes() {
        var registries = game.level().m_9598_();
        // The placed feature itself stays registered; only the biomes' references to it are gone.
        assertTrue(registries.m_175515_(Registries.PLACED_FEATURE).get(new net.minecraft.resources.ResourceLocation("spring_water")) != null);
        // Every biome in the registry is checked, so any biome still carrying a fluid-springs
        // feature fails with its id.
        for (var biome : registries.m_175515_(Registries.BIOME).holders())
            assertTrue(biome.m_203334_().getGenerationSettings().getFeatures(GenerationStep.Decoration.FLUID_SPRINGS).isEmpty(),
                    biome.key().location().toString());
    }
}
