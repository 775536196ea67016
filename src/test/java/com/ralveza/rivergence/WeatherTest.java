/*
 * Checks the water weather effects by advancing ticks near a lake and inspecting the frame the
 * client renders: fog distances and colour, quads drawn with each effect texture, their vertex
 * alpha and the particles present. The five tests run in order on one world with view 4 and share
 * the player's position and time of day, so earlier ticks set the scene for later ones. The last
 * turns the weather toggle off and restores it in a finally block.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.RegionPlan;
import com.ralveza.rivergence.world.RiverAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Water weather, fog sheets, clouds and wind, seen in the frames the client draws. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WeatherTest {
    /**
     * Frames count quads per texture id, so these strings must equal the ids of the effect
     * textures.
     */
    static final String FOG = "rivergence:textures/environment/fog_layer.png";
    static final String CLOUD = "rivergence:textures/environment/rain_cloud.png";
    static final String WIND = "rivergence:textures/environment/wind_streak.png";

    @TempDir static Path dir;
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(dir, 12345L, 4);
        game.handle("move 112 74 -224");   // by a lake in a valley
    }

    static Minecraft.Frame frame() { return Minecraft.getInstance().renderFrame(0.5F); }

    @Test
    @Order(1)
    void dawnMistPullsTheFogInAndGreysIt() {
        game.handle("tick 250");
        Minecraft.Frame f = frame();
        // The fog must be marked changed and pulled in, far under 64 and near under 57 blocks.
        assertTrue(f.fogChanged() && f.fogFar() < 64 && f.fogNear() < 57, f.toString());
        // Greyed: the blue sky tint is weaker than the stand-in's own fog colour has it.
        assertTrue(f.blue() - f.red() < 0.25F * f.blue(), f.toString());
    }

    @Test
    @Order(2)
    void windStreaksCrossTheView() {
        assertTrue(frame().quads(WIND) > 0);
        // The gust fades out to nothing, also where it is drawn late in its last tick.
        int left = 1;
        for (int i = 0; i < 400 && left > 0; i++) {
            game.handle("tick 1");
            left = 0;
            for (var d : Minecraft.getInstance().renderFrame(0.99F).draws())
                if (d.texture() != null && d.texture().toString().equals(WIND)) {
                    left += d.quads();
                    // Every wind vertex drawn while the gust fades must keep a non-negative alpha.
                    for (var v : d.buffer().vertices()) assertTrue(v.a() >= 0, "alpha " + v.a());
                }
        }
        // Fails if the gust is still drawn after 400 ticks.
        assertTrue(left == 0);
    }

    @Test
    @Order(3)
    void sprayAndMistRiseAtTheFootOfAFall() {
        Planner p = ((RiverAccess) game.level().m_7726_().m_214994_()).rivergence$planner();
        RegionPlan.Pool fall = null;
        // Calls region at rx*2048, rz*2048 for rx and rz from -1 to 1 and keeps the pool with a
        // drop of at least 5 nearest the origin.
        for (int rx = -1; rx <= 1; rx++)
            for (int rz = -1; rz <= 1; rz++)
                for (RegionPlan.Pool pool : p.region(rx * 2048, rz * 2048, true).pools)
                    if (pool.drop >= 5 && (fall == null || Math.hypot(pool.x, pool.z) < Math.hypot(fall.x, fall.z))) fall = pool;
        // Stands 4 above the pool's level at its position; if no pool qualified, fall is still
        // null and this line throws.
        game.handle("move " + (int) fall.x + " " + (fall.level + 4) + " " + (int) fall.z);
        game.handle("tick 100");
        var particles = frame().particles();
        assertTrue(particles.containsKey("rivergence:spray") && particles.containsKey("rivergence:mist"), particles.toString());
    }

    @Test
    @Order(4)
    void fogSheetsLieOverWaterAndCloudsOverShowers() {
        game.handle("move 112 74 -224");
        game.handle("tick 20");
        // Back at the lake, 20 ticks are enough for fog sheets to be drawn.
        assertTrue(frame().quads(FOG) > 0);
        int clouds = 0;
        // Showers come and go, so up to 12 steps of 300 ticks, 3600 in all, are tried until a
        // frame draws cloud quads.
        for (int i = 0; i < 12 && clouds == 0; i++) {
            game.handle("tick 300");
            clouds = frame().quads(CLOUD);
        }
        assertTrue(clouds > 0);
    }

    @Test
    @Order(5)
    void nothingOfItWithWaterWeatherOff() {
        RivergenceConfig.WEATHER.set(false);
        try {
            // Time 0 is sunrise, when the first test saw the mist, so unchanged fog here shows the
            // toggle at work.
            game.handle("/time set 0");
            game.handle("tick 120");
            Minecraft.Frame f = frame();
            assertFalse(f.fogChanged());
            // All three effect textures together must draw zero quads.
            assertTrue(f.quads(FOG) + f.quads(CLOUD) + f.quads(WIND) == 0, f.toString());
            // No particle id in the rivergence namespace may appear.
            assertTrue(f.particles().keySet().stream().noneMatch(k -> k.startsWith("rivergence:")), f.particles().toString());
        } finally {
            RivergenceConfig.WEATHER.set(true);
        }
    }
}
