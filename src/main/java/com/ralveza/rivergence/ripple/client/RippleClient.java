/*
 * Runs at the end of each unpaused client tick and turns what it sees near the player into
 * impulses on one RippleWorld. handleEntities scans entities within RANGE: it splashes and sprays
 * for those that have just entered water, adds wakes and boat paddle drips for those already in
 * it, and adds wakes under low gliders. handleWaterfalls sweeps one X slice per tick for waterfall
 * bases and drips at a few cached ones, then the world steps. All state is static and is cleared
 * by reset when the level or player disappears or the level changes.
 */
package com.ralveza.rivergence.ripple.client;

import com.ralveza.rivergence.ripple.RippleConfig;
import com.ralveza.rivergence.ripple.sim.RippleField;
import com.ralveza.rivergence.ripple.sim.RippleWorld;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client tick: observes entities and waterfalls near the player and turns
 * them into ripple impulses. Detection is entirely client-side
 * (isInWater, isFallFlying, fluid states), so it only sees things near
 * the player.
 */
@Mod.EventBusSubscriber(modid = "rivergence", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class RippleClient {

    /**
     * Tied to worldLevel; a different level instance causes a reset and a fresh world.
     */
    private static RippleWorld world;
    private static ClientLevel worldLevel;

    /** Entities found in water last tick, to detect the ones that just entered. */
    private static IntOpenHashSet previouslyInWater = new IntOpenHashSet();
    /**
     * Filled during handleEntities, then swapped with previouslyInWater so both sets are reused
     * rather than reallocated.
     */
    private static IntOpenHashSet currentlyInWater = new IntOpenHashSet();

    // waterfall scanning state
    private static final int SCAN_RADIUS = 16;
    private static final int SCAN_HEIGHT = 12;
    private static final int MAX_FALLS = 24;
    /**
     * Result of the last finished sweep, used for drips while scanning collects the next one.
     */
    private static List<BlockPos> falls = new ArrayList<>();
    private static List<BlockPos> scanning = new ArrayList<>();
    /**
     * X offset into the scan area, running 0 to 32 across 33 ticks.
     */
    private static int slice = 0;

    /** Per-tick cap on spray particles. */
    private static int sprayBudget;

    /**
     * True only when the block holding surfaceY is water with no water above and its top, by plus
     * the fluid height, lies within 0.12 of surfaceY; subtracting 0.01 first makes a surface at
     * exactly 63.0 test block 62, not 63.
     */
    private static final RippleField.Terrain TERRAIN = (bx, bz, surfaceY) -> {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return false;
        }
        int by = Mth.m_14107_(surfaceY - 0.01);
        BlockPos pos = new BlockPos(bx, by, bz);
        FluidState fluid = level.m_6425_(pos);
        return fluid.m_205070_(FluidTags.f_13131_)
                && !level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)
                && Math.abs(by + fluid.m_76155_(level, pos) - surfaceY) < 0.12;
    };

    public static RippleWorld world() {
        return world;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            reset();
            return;
        }
        if (mc.m_91104_()) {
            // The return comes before world.tick, so no impulse is added and the simulation
            // doesn't step while paused.
            return; // paused: the sim freezes with the world
        }
        if (world == null || worldLevel != level) {
            reset();
            world = new RippleWorld(RippleConfig.MAX_PATCHES.get(), TERRAIN);
            worldLevel = level;
        }

        sprayBudget = 36;
        handleEntities(level, player);
        if (RippleConfig.WATERFALLS.get()) {
            handleWaterfalls(level, player);
        }
        // Steps the simulation after all of this tick's impulses have been added.
        world.tick();
    }

    private static void reset() {
        if (world != null) {
            world.clear();
        }
        world = null;
        worldLevel = null;
        previouslyInWater.clear();
        currentlyInWater.clear();
        falls.clear();
        scanning.clear();
        slice = 0;
    }

    private static void handleEntities(ClientLevel level, Player player) {
        double range = RippleConfig.RANGE.get();
        double rangeSqr = range * range;
        boolean entering = RippleConfig.ENTERING_WATER.get();
        boolean spray = RippleConfig.SPRAY.get();
        boolean wakes = RippleConfig.WAKES.get();
        boolean elytra = RippleConfig.ELYTRA.get();

        currentlyInWater.clear();
        for (Entity entity : level.m_104735_()) {
            if (entity.m_5833_() || entity.m_213877_() || entity.m_20280_(player) > rangeSqr) {
                continue;
            }
            // Movement since the previous tick; speed includes the vertical part, while wakes use
            // only the horizontal part.
            double dx = entity.m_20185_() - entity.f_19854_;
            double dy = entity.m_20186_() - entity.f_19855_;
            double dz = entity.m_20189_() - entity.f_19856_;
            double horizSqr = dx * dx + dz * dz;
            double speedSqr = horizSqr + dy * dy;
            int id = entity.m_19879_();
            // Offsetting by id spreads entities across the every-5 and every-2 tick schedules so
            // they don't all fire on the same tick.
            int tick = entity.f_19797_ + id;

            if (entity.m_20069_()) {
                currentlyInWater.add(id);
                double surface = surfaceY(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                // The entity stays in currentlyInWater, so if no surface is found within 4 blocks
                // it won't splash on a later tick either.
                if (Double.isNaN(surface)) {
                    continue;
                }
                float size = sizeOf(entity);

                if (!previouslyInWater.contains(id)) {
                    // just entered: only a moving entity that wasn't just spawned splashes
                    if (entity.f_19797_ > 3 && speedSqr > 0.0009) {
                        float speed = (float) Math.sqrt(speedSqr);
                        if (entering) {
                            world.splash(entity.m_20185_(), surface, entity.m_20189_(), size, speed);
                        }
                        if (spray && speed >= 0.12f) {
                            // Size 1 at speed 0.5 gives 15 + 2 = 17 particles; spray still caps
                            // this at 36 and at the remaining budget.
                            int count = Math.round(size * size * speed * 30f + size * speed * 4f);
                            spray(level, entity.m_20185_(), surface, entity.m_20189_(), count, size, speed);
                        }
                    }
                } else if (wakes) {
                    // Only bodies at the surface wake; diving fish stay quiet.
                    AABB box = entity.m_20191_();
                    // The bounding box must straddle the surface within 0.1 either way.
                    boolean atSurface = box.f_82289_ <= surface + 0.1 && box.f_82292_ >= surface - 0.1;
                    // Moves between 0.02 and 6 blocks per tick horizontally; larger jumps are
                    // ignored.
                    if (atSurface && horizSqr > 0.0004 && horizSqr < 36.0) {
                        // Size 1 gives 1.1; size 3 gives 2.1, clamped to 2.0.
                        float strength = Mth.m_14036_(0.6f + size * 0.5f, 0.6f, 2.0f);
                        world.wake(entity.f_19854_, entity.f_19856_,
                                entity.m_20185_(), entity.m_20189_(), surface, Math.max(0.3f, size), strength);
                    }
                    // Boats also drip where their active paddles dip.
                    if (entity instanceof Boat boat && tick % 5 == 0) {
                        paddle(level, boat, surface);
                    }
                }
            } else if (elytra) {
                // Elytra gliding: sweep just under the glider for a water surface.
                if (!(entity instanceof LivingEntity living) || !living.m_21255_()) {
                    continue;
                }
                // Only gliders moving between 0.3 and 6 blocks per tick horizontally.
                if (!(horizSqr > 0.09 && horizSqr < 36.0)) {
                    continue;
                }
                double surface = surfaceBelow(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                if (Double.isNaN(surface)) {
                    continue;
                }
                double height = entity.m_20186_() - surface;
                if (!(height > 0 && height <= 3.5)) {
                    continue;
                }
                // Height 1.75 gives closeness 0.5 and strength 1.1; at 3.5 blocks the strength
                // falls to 0.4.
                float closeness = (float) (1.0 - height / 3.5);
                world.wake(entity.f_19854_, entity.f_19856_,
                        entity.m_20185_(), entity.m_20189_(), surface, 0.5f, 0.4f + closeness * 1.4f);
                // Spray only when gliding very close to the water.
                if (RippleConfig.SPRAY.get() && height < 1.3 && tick % 2 == 0) {
                    spray(level, entity.m_20185_(), surface, entity.m_20189_(), 2, 0.4f, 0.3f);
                }
            }
        }

        // The sets swap roles, so the one just filled becomes next tick's previous set, and the
        // stale one is cleared at the next call.
        IntOpenHashSet swap = previouslyInWater;
        previouslyInWater = currentlyInWater;
        currentlyInWater = swap;
    }

    /** Size from the cube root of the bounding box volume, capped at 3. */
    private static float sizeOf(Entity entity) {
        // A 0.6-wide, 1.8-tall box has volume 0.648, giving size about 0.87.
        double volume = entity.m_20205_() * entity.m_20205_() * entity.m_20206_();
        return (float) Math.min(3.0, Math.cbrt(volume));
    }

    private static void paddle(ClientLevel level, Boat boat, double surface) {
        double yaw = Math.toRadians(boat.m_146908_());
        // Minecraft yaw: 0 is +z, increasing rotates toward -x.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // px, pz is the sideways direction; at yaw 0 the forward vector is (0, 1) and side 0 sits
        // at x + 0.65, z + 0.1.
        double px = Math.cos(yaw), pz = Math.sin(yaw);
        for (int side = 0; side < 2; side++) {
            if (!boat.m_38313_(side)) {
                continue;
            }
            double lateral = side == 0 ? 0.65 : -0.65;
            double x = boat.m_20185_() + px * lateral + fx * 0.1;
            double z = boat.m_20189_() + pz * lateral + fz * 0.1;
            world.drip(x, surface, z, 1.0f);
            if (RippleConfig.SPRAY.get()) {
                spray(level, x, surface, z, 2, 0.25f, 0.2f);
            }
        }
    }

    private static void spray(ClientLevel level, double x, double y, double z, int count, float size, float speed) {
        // Never more than 36 per call or than the budget left this tick; a spent budget adds
        // nothing.
        count = Math.min(Math.min(count, 36), sprayBudget);
        if (count <= 0) {
            return;
        }
        sprayBudget -= count;
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // Each particle starts at a random angle, up to 0.35 times size from the centre, and
            // is kicked outward along that angle.
            double reach = random.m_188500_() * size * 0.35;
            Particle p = engine.m_107370_(ParticleTypes.f_123769_,
                    x + Math.cos(angle) * reach, y + 0.08, z + Math.sin(angle) * reach,
                    0, 0, 0);
            if (p != null) {
                // outward kick plus variance; gravity does the rest
                double out = 0.02 + random.m_188500_() * 0.05 * (0.5 + size);
                double up = 0.12 + speed * 0.4 + random.m_188500_() * 0.12 * (1 + size);
                p.m_172260_(Math.cos(angle) * out, up, Math.sin(angle) * out);
            }
        }
    }

    /** Surface of the water column containing (x, y, z), or NaN. */
    private static double surfaceY(ClientLevel level, double x, double y, double z) {
        // Starts 0.1 above the point and climbs at most 4 blocks looking for water with no water
        // above; leaving water first gives NaN.
        BlockPos pos = BlockPos.m_274561_(x, y + 0.1, z);
        for (int i = 0; i < 4; i++) {
            FluidState fluid = level.m_6425_(pos);
            if (!fluid.m_205070_(FluidTags.f_13131_)) {
                return Double.NaN;
            }
            if (!level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                return pos.m_123342_() + fluid.m_76155_(level, pos);
            }
            pos = pos.m_7494_();
        }
        return Double.NaN;
    }

    /** First water surface at or below the point, reached through air only, or NaN. */
    private static double surfaceBelow(ClientLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        // Checks the point's block and up to 5 below; any block that is neither water nor passes
        // the m_60795_ check ends the search.
        for (int i = 0; i <= 5; i++) {
            FluidState fluid = level.m_6425_(pos);
            if (fluid.m_205070_(FluidTags.f_13131_)) {
                if (!level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                    return pos.m_123342_() + fluid.m_76155_(level, pos);
                }
                // Water with water above it is submerged, not a surface.
                return Double.NaN;
            }
            if (!level.m_8055_(pos).m_60795_()) {
                return Double.NaN;
            }
            pos = pos.m_7495_();
        }
        return Double.NaN;
    }

    private static void handleWaterfalls(ClientLevel level, Player player) {
        BlockPos center = player.m_20183_();
        // one X slice of the scan area per tick
        int x = center.m_123341_() - SCAN_RADIUS + slice;
        for (int z = center.m_123343_() - SCAN_RADIUS; z <= center.m_123343_() + SCAN_RADIUS; z++) {
            for (int y = center.m_123342_() - SCAN_HEIGHT; y <= center.m_123342_() + SCAN_HEIGHT; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                if (isFallingWater(level.m_6425_(pos)) && isWaterfallBase(level, pos)) {
                    scanning.add(pos);
                }
            }
        }
        slice++;
        // After slice 32 the sweep is complete: the nearest 24 candidates, sorted by squared
        // distance to this tick's centre, replace falls.
        if (slice > SCAN_RADIUS * 2) {
            slice = 0;
            if (scanning.size() > MAX_FALLS) {
                scanning.sort(Comparator.comparingDouble(p -> p.m_123331_(center)));
                scanning = new ArrayList<>(scanning.subList(0, MAX_FALLS));
            }
            falls = scanning;
            scanning = new ArrayList<>();
        }

        // a few random drips at the cached falls
        if (falls.isEmpty()) {
            return;
        }
        // Up to 3 tries, each with a 1 in 14 chance, so with 3 or more falls there are about 0.21
        // drips per tick.
        int tries = Math.min(falls.size(), 3);
        for (int i = 0; i < tries; i++) {
            if (level.f_46441_.m_188503_(14) != 0) {
                continue;
            }
            BlockPos base = falls.get(level.f_46441_.m_188503_(falls.size()));
            // cheap revalidation: the column may have been broken since the scan
            if (!isFallingWater(level.m_6425_(base)) || !isWaterfallBase(level, base)) {
                continue;
            }
            BlockPos below = base.m_7495_();
            // The surface is taken from the non-falling water block under the base.
            double surface = below.m_123342_() + level.m_6425_(below).m_76155_(level, below);
            // jitter within the column
            double ox = (level.f_46441_.m_188500_() - 0.5) * 0.5;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 0.5;
            // Strength ranges from 0.7 to 1.2.
            world.drip(base.m_123341_() + 0.5 + ox, surface, base.m_123343_() + 0.5 + oz,
                    0.7f + level.f_46441_.m_188501_() * 0.5f);
        }
    }

    /**
     * Water whose state has the FlowingFluid falling property and has it set.
     */
    private static boolean isFallingWater(FluidState fluid) {
        return fluid.m_205070_(FluidTags.f_13131_)
                && fluid.m_61138_(FlowingFluid.f_75947_)
                && fluid.m_61143_(FlowingFluid.f_75947_);
    }

    /** Falling water with falling water above it and non-falling water below it. */
    private static boolean isWaterfallBase(ClientLevel level, BlockPos pos) {
        // Requiring falling water above means a single falling block never counts; only the bottom
        // of a column at least 2 high does.
        if (!isFallingWater(level.m_6425_(pos.m_7494_()))) {
            return false;
        }
        FluidState below = level.m_6425_(pos.m_7495_());
        return below.m_205070_(FluidTags.f_13131_) && !isFallingWater(below);
    }
}
