/*
 * Checks the ripple and shore-wave drawing by moving the player, advancing ticks and counting the
 * quads the next rendered frame holds for the water-surface render type. The three tests run in a
 * fixed order against one game started with view 4, so each begins where the last one left the
 * player and the world. A test that turns ripple toggles off turns them back on at its end, but
 * only once its assertions have passed.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.ralveza.rivergence.ripple.RippleConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.AABB;

/** Ripples where things meet the water, none from a boat at rest. Shore waves on beaches level with the sea. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RippleTest {
    /**
     * Must equal the name the surface render type is created with, since frames count quads by
     * render type name.
     */
    static final String SURFACE = "rivergence_water_surface";

    @TempDir static Path dir;
    static Main game;

    @BeforeAll
    static void start() throws Exception { game = Game.start(dir, 12345L, 4); }

    /**
     * Renders one frame at 0.5 of the way through the current tick and returns what it drew.
     */
    static Minecraft.Frame frame() { return Minecraft.getInstance().renderFrame(0.5F); }

    @Test
    @Order(1)
    void shoreWavesWashABeachUntilTurnedOff() {
        game.handle("move -326 66 -49");   // the bay the find command lists first
        game.handle("tick 60");
        assertTrue(frame().quadsOf(SURFACE) > 0);
        RippleConfig.SHORE_WAVES.set(false);
        game.handle("tick 1");
        // One tick after the toggle is enough for the surface to draw nothing, so the setting is
        // read while running.
        assertEquals(0, frame().quadsOf(SURFACE));
        RippleConfig.SHORE_WAVES.set(true);
    }

    @Test
    @Order(2)
    void thingsLandingInWaterRingAndSplashAndBoatsLeaveWakes() {
        game.handle("move 112 74 -224");
        game.handle("tick 10");
        // Nothing has entered the water yet, so the surface must be empty; this baseline makes the
        // count after the drop meaningful.
        assertEquals(0, frame().quadsOf(SURFACE));
        game.handle("drop item 108.5 78 -224.5");
        game.handle("tick 12");
        Minecraft.Frame f = frame();
        // The whole frame is the failure message, so a failing run shows every quad count and
        // particle.
        assertTrue(f.quadsOf(SURFACE) > 0 && f.particles().getOrDefault("minecraft:splash", 0) > 0, f.toString());

        // Elsewhere on the lake, with rings and spray off: an item lands unseen, a drifting boat
        // still leaves a wake.
        RippleConfig.ENTERING_WATER.set(false);
        RippleConfig.SPRAY.set(false);
        game.handle("move 408 68 -184");   // the next lake, 300 blocks on
        game.handle("tick 40");
        game.handle("drop item 404.5 72 -184.5");
        game.handle("tick 12");
        f = frame();
        // With both toggles off the landing item leaves neither surface quads nor splash
        // particles.
        assertTrue(f.quadsOf(SURFACE) == 0 && !f.particles().containsKey("minecraft:splash"), f.toString());
        game.handle("drop boat 404.5 66.5 -184.5 0.25 0");
        game.handle("tick 30");
        // The wake still draws with entering-water rings off, so wakes do not depend on that
        // toggle.
        assertTrue(frame().quadsOf(SURFACE) > 0);
        RippleConfig.ENTERING_WATER.set(true);
        RippleConfig.SPRAY.set(true);
    }

    @Test
    @Order(3)
    void aBoatRingsWhereItLandsThenRestsQuietUntilPaddled() {
        game.handle("move 120 74 -230");
        game.handle("tick 40");
        game.handle("drop boat 124.5 76 -226.5 0 0 90");
        game.handle("tick 12");
        assertTrue(frame().quadsOf(SURFACE) > 0);
        // 300 ticks later the landing ring has faded and the boat at rest draws nothing.
        game.handle("tick 300");
        assertEquals(0, frame().quadsOf(SURFACE));
        // Takes the first boat in a box round the drop point, as it is the only one placed there;
        // m_19879_ supplies the id the paddle command takes.
        Boat boat = game.level().m_6443_(Boat.class, new AABB(120, 60, -230, 130, 80, -220), b -> true).get(0);
        game.handle("paddle " + boat.m_19879_() + " on");
        game.handle("tick 20");
        assertTrue(frame().quadsOf(SURFACE) > 0);
    }
}
