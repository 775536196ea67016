/*
 * Drives client-side weather from nearby water. Each qualifying client tick, a survey of 48
 * surface columns runs once a second and feeds three eased intensities: valley fog, shower and
 * drizzle. Their targets come from that survey, the dawn weight and hashed shower cells, and the
 * tick also spawns rain droplets and waterfall-foot spray. The static fields are state shared
 * between the tick handler and the two fog handlers, which read the eased values to pull terrain
 * fog closer and tint it. Shower cells and drizzle rolls come from a deterministic hash of cell
 * coordinates and game time.
 */
package com.ralveza.rivergence.client;

import com.ralveza.rivergence.RivergenceConfig;
import com.ralveza.rivergence.world.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side weather driven by nearby water.
 *
 * <p>A periodic survey of the surroundings feeds three eased intensities: dawn mist in
 * water valleys, travelling shower cells and local drizzle. They thicken and tint the
 * terrain fog and spawn rain particles around the player. Waterfall feet found nearby
 * emit spray and mist particles. Everything is gated by {@link RivergenceConfig#weather()}.
 */
@Mod.EventBusSubscriber(modid = "rivergence", value = Dist.CLIENT)
public final class WaterWeather {
    private WaterWeather() {
    }

    // --- particle registration ---

    @Mod.EventBusSubscriber(modid = "rivergence", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Providers {
        /**
         * Runs on the mod bus and binds the mist and spray particle types to sprite-set providers,
         * so the tick handler can spawn them.
         */
        @SubscribeEvent
        public static void register(RegisterParticleProvidersEvent e) {
            e.registerSpriteSet(ModParticles.MIST.get(), MistParticle.Mist::new);
            e.registerSpriteSet(ModParticles.SPRAY.get(), MistParticle.Spray::new);
        }
    }

    // --- state ---

    // Survey cache, refreshed once a second.
    private static float waterFrac;
    /**
     * Mean Y of the sampled columns of each kind, or -999 when no column of that kind was sampled;
     * an all-water survey therefore never counts as a valley.
     */
    private static float avgWaterY;
    private static float avgLandY;
    /**
     * Taken from the biome at the player's own block, not from the sampled area.
     */
    private static boolean swamp;
    private static boolean sea;

    // Eased [0,1] outputs.
    private static float valleyFog; // dawn mist over low water
    /**
     * Each eased value closes a fixed fraction of the gap to its target every tick: 1% for valley
     * fog, 2% for shower and 0.8% for drizzle. Because every target lies in [0,1], the values stay
     * in that range.
     */
    private static float shower;    // travelling shower cells
    private static float drizzle;   // swamps and partly wet regions

    /**
     * Waterfall foot positions. The discovery loop caps the list at 32 and keeps its entries at
     * least 3 blocks apart, and the list is cleared whenever weather is off.
     */
    private static final List<BlockPos> falls = new ArrayList<>();
    /**
     * Counts only ticks that pass the gates, and sets the 20-tick survey, 30-tick sound and
     * 40-tick re-check cadences.
     */
    private static int ticks;

    /**
     * Showers use this grid, while drizzle rolls use half-cells of 96 blocks.
     */
    static final int SHOWER_CELL = 192;   // blocks per cell
    /**
     * Each cell's window is shifted by its own hashed offset, so windows do not all change
     * together.
     */
    static final int SHOWER_TIME = 4800;  // ticks per shower window

    /** Dawn mist weight: ramps up from 22200, full until 1000, fades out by 2600. */
    static float dawn(long time) {
        long t = Math.floorMod(time, 24000L);
        // The ramp reaches 1 at 23500; for example, 22850 gives 650/1300 = 0.5.
        if (t >= 22200) {
            return Mth.m_14036_((t - 22200) / 1300f, 0f, 1f);
        }
        if (t <= 2600) {
            // For example, 1800 gives 1 - 800/1600 = 0.5, and the weight reaches 0 at 2600.
            return t <= 1000 ? 1f : 1f - (t - 1000) / 1600f;
        }
        return 0f;
    }

    /** Deterministic 0..1 from three longs. */
    private static double hash(long a, long b, long c) {
        // The three inputs are mixed with fixed multipliers and xor-shifts, so equal inputs always
        // give equal outputs.
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ c * 0x165667B19E3779F9L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // Keeps the top 53 bits and scales them by 2^-53, giving a double in [0,1).
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    // --- tick: survey + fade + rain stream + sprays ---

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Limits the work to the END phase, so state advances once per client tick.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        // While the game is paused or has no level, state is left as it is and not reset.
        if (level == null || player == null || mc.m_91104_()) {
            return;
        }
        // When weather is off or either dimension-type flag fails, the intensities drop to zero at
        // once instead of easing, and tracked falls are forgotten. The survey fields keep their
        // last values.
        if (!RivergenceConfig.weather() || !level.m_6042_().f_63858_() || level.m_6042_().f_63856_()) {
            drizzle = shower = valleyFog = 0f;
            falls.clear();
            return;
        }

        RandomSource r = level.f_46441_;
        ticks++;

        // Survey every 20 ticks.
        if (ticks % 20 == 0) {
            // Until the first survey, the fields sit at zero and false, so nothing counts as a
            // valley.
            survey(level, player, r);
        }

        float dawn = dawn(level.m_46468_());
        boolean raining = level.m_46471_();

        // A valley: some water nearby, the player not far above it, and land clearly higher than the water.
        boolean valley = waterFrac > 0.03f && player.m_20186_() < avgWaterY + 18f && avgLandY > avgWaterY + 5f && !sea;
        // At dawn weight 1 inside a valley the target is 1. Outside a valley, waterFrac 0.25 gives
        // 0.45 and waterFrac 0.1 gives 0.
        float fogTarget = dawn * (valley ? 1f : waterFrac > 0.2f ? 0.45f : 0f);
        valleyFog += (fogTarget - valleyFog) * 0.01f;

        // Spray runs every tick, whether or not it is raining.
        sprayTick(level, player, r);

        // --- travelling shower cells and drizzle ---
        int px = Mth.m_14107_(player.m_20185_()), pz = Mth.m_14107_(player.m_20189_());
        // This index changes every 3600 ticks and picks a fresh drizzle roll for each half-cell.
        long window = level.m_46467_() / 3600L;
        float showerTarget = 0f;
        // While the level is raining, both targets stay zero, so shower and drizzle fade out.
        if (!raining) {
            for (Shower sh : showersInView(level, player.m_20182_(), 240f)) {
                // d is the distance divided by the radius. The clamp gives full strength within
                // 60% of the radius and zero at the edge; for example, d = 0.8 gives (1-0.8)*2.5 =
                // 0.5.
                float d = (float) Math.hypot(sh.x - player.m_20185_(), sh.z - player.m_20189_()) / sh.radius;
                showerTarget = Math.max(showerTarget, sh.strength * Mth.m_14036_((1f - d) * 2.5f, 0f, 1f));
            }
        }
        // A swamp always drizzles at 0.7. Elsewhere, waterFrac must lie strictly between 0.18 and
        // 0.6 and the half-cell's hash must fall below 0.3 to give 0.45.
        float drizzleTarget = !raining && (swamp || waterFrac > 0.18f && waterFrac < 0.6f
                && hash(Math.floorDiv(px, SHOWER_CELL / 2), Math.floorDiv(pz, SHOWER_CELL / 2), window + 7)
                        < 0.3) ? (swamp ? 0.7f : 0.45f) : 0f;
        shower += (showerTarget - shower) * 0.02f;
        drizzle += (drizzleTarget - drizzle) * 0.008f;

        // Rain stream: droplets spawned around the player.
        float wet = Math.max(shower, drizzle * 0.6f);
        if (wet > 0.02f) {
            int drops = Math.round(wet * (shower > drizzle ? 14 : 6));
            for (int i = 0; i < drops; i++) {
                double x = player.m_20185_() + (r.m_188500_() - 0.5) * 30;
                double z = player.m_20189_() + (r.m_188500_() - 0.5) * 30;
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z));
                // Droplets start at least one block above the motion-blocking top, usually 6 to 12
                // blocks above the player.
                double y = Math.max(top + 1, player.m_20186_() + 6 + r.m_188500_() * 6);
                // When that start point is more than 24 blocks over the ground, as when the player
                // stands high above low land, it is moved to 10 to 18 blocks above the top.
                if (y - top > 24) {
                    y = top + 10 + r.m_188500_() * 8;
                }
                level.m_7106_(ParticleTypes.f_123804_, x, y, z, 0, 0, 0);
            }
            // Roughly every 30 ticks a sound plays with chance wet. Volume runs from 0.08 up to
            // 0.2 at wet 1, and pitch lies between 0.9 and 1.1.
            if (ticks % 30 == 0 && r.m_188501_() < wet) {
                level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12541_, SoundSource.WEATHER, 0.08f + 0.12f * wet,
                        0.9f + r.m_188501_() * 0.2f, false);
            }
        }
    }

    /**
     * One active shower: its centre in block coordinates, its radius in blocks, and the strength
     * given by its fade envelope.
     */
    static final class Shower {
        final float x, z, radius, strength;

        Shower(float x, float z, float radius, float strength) {
            this.x = x;
            this.z = z;
            this.radius = radius;
            this.strength = strength;
        }
    }

    /** The shower cells active within {@code reach} blocks of a position. */
    static List<Shower> showersInView(ClientLevel level, Vec3 at, float reach) {
        List<Shower> out = new ArrayList<>();
        // Returns an empty list during rain, matching the rain check in tick.
        if (level.m_46471_()) {
            return out;
        }
        long now = level.m_46467_();
        // The cell range covers a square of half-width reach. For example, x = 100 with reach 240
        // spans -140..340, which is cells -1 to 1.
        int c0x = Math.floorDiv((int) (at.f_82479_ - reach), SHOWER_CELL);
        int c1x = Math.floorDiv((int) (at.f_82479_ + reach), SHOWER_CELL);
        int c0z = Math.floorDiv((int) (at.f_82481_ - reach), SHOWER_CELL);
        int c1z = Math.floorDiv((int) (at.f_82481_ + reach), SHOWER_CELL);
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                // A per-cell phase offset in [0, 4800).
                long offset = (long) (hash(cx, cz, 91) * SHOWER_TIME);
                long w = Math.floorDiv(now + offset, SHOWER_TIME);
                // The roll is fixed for the whole window, because it hashes the window index w.
                if (hash(cx, cz, w) > 0.2) {
                    continue; // only the rare windows roll a shower
                }
                // fade in and out over the first and last 15% of the window
                float ph = Math.floorMod(now + offset, SHOWER_TIME) / (float) SHOWER_TIME;
                float env = Mth.m_14036_(ph / 0.15f, 0f, 1f) * Mth.m_14036_((1f - ph) / 0.15f, 0f, 1f);
                if (env <= 0f) {
                    continue;
                }
                // The centre is jittered up to 35 blocks either way from the cell middle; for cell
                // 0 the middle is 96, so x falls in about 61..131.
                float x = cx * SHOWER_CELL + SHOWER_CELL / 2f + (float) (hash(cx, cz, w + 3) - 0.5) * 70f;
                float z = cz * SHOWER_CELL + SHOWER_CELL / 2f + (float) (hash(cx, cz, w + 5) - 0.5) * 70f;
                // no showers over mostly dry land
                if (FogLayers.waterShare((int) x, (int) z, 80) < 0.3f) {
                    continue;
                }
                // The radius lies between 70 and 110 blocks.
                float r = 70f + (float) hash(cx, cz, w + 9) * 40f;
                out.add(new Shower(x, z, r, env));
            }
        }
        return out;
    }

    /** 48 random surface columns within 40 blocks: water fraction, average surface heights and biome flags. */
    private static void survey(ClientLevel level, Player p, RandomSource r) {
        // Samples come from an 81 by 81 square centred on the player's block.
        int water = 0, land = 0;
        double wy = 0, ly = 0;
        for (int i = 0; i < 48; i++) {
            int x = Mth.m_14107_(p.m_20185_()) + r.m_188503_(81) - 40;
            int z = Mth.m_14107_(p.m_20189_()) + r.m_188503_(81) - 40;
            int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            // The fluid just below the surface heightmap decides whether a column counts as water
            // or land, and top-1 is recorded as its height.
            if (level.m_6425_(new BlockPos(x, top - 1, z)).m_205070_(FluidTags.f_13131_)) {
                water++;
                wy += top - 1;
            } else {
                land++;
                ly += top - 1;
            }
        }
        // For example, 12 water columns out of 48 give 0.25.
        waterFrac = water / 48f;
        avgWaterY = water > 0 ? (float) (wy / water) : -999f;
        avgLandY = land > 0 ? (float) (ly / land) : -999f;
        Holder<Biome> biome = level.m_204166_(p.m_20183_());
        swamp = biome.m_203656_(Tags.Biomes.IS_SWAMP);
        sea = biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207604_);
    }

    // --- waterfall foot sprays ---

    private static void sprayTick(ClientLevel level, Player p, RandomSource r) {
        // Serves as the scan cursor for every footIn call in this tick.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // discover foot candidates, up to 32 tracked
        for (int i = 0; i < 40 && falls.size() < 32; i++) {
            int x = Mth.m_14107_(p.m_20185_()) + r.m_188503_(97) - 48;
            int z = Mth.m_14107_(p.m_20189_()) + r.m_188503_(97) - 48;
            BlockPos foot = footIn(level, x, z, m);
            if (foot == null) {
                continue;
            }
            boolean near = false;
            for (BlockPos f : falls) {
                if (f.m_123333_(foot) < 3) { // keep feet at least 3 blocks (Manhattan) apart
                    near = true;
                    break;
                }
            }
            if (!near) {
                falls.add(foot);
            }
        }

        double px = p.m_20185_(), py = p.m_20186_(), pz = p.m_20189_();
        // Walks backwards so that remove(i) does not skip the next entry.
        for (int i = falls.size() - 1; i >= 0; i--) {
            BlockPos f = falls.get(i);
            // feet more than 64 blocks away are dropped
            if (f.m_203198_(px, py, pz) > 64 * 64) {
                falls.remove(i);
                continue;
            }
            // re-verify every 40 ticks; a foot whose fall stopped is forgotten
            if (ticks % 40 == 0 && !isFoot(level, f)) {
                falls.remove(i);
                continue;
            }
            // Spawns two or three spray particles per foot each tick, rising at 0.08 to 0.22 with
            // sideways speed within 0.125.
            int n = 2 + r.m_188503_(2);
            for (int k = 0; k < n; k++) {
                level.m_7106_(ModParticles.SPRAY.get(),
                        f.m_123341_() + 0.2 + r.m_188500_() * 0.6, f.m_123342_() + 1.0,
                        f.m_123343_() + 0.2 + r.m_188500_() * 0.6,
                        (r.m_188500_() - 0.5) * 0.25, 0.08 + r.m_188500_() * 0.14,
                        (r.m_188500_() - 0.5) * 0.25);
            }
            // mist drifting outward from the foot
            if (r.m_188503_(2) == 0) {
                // On half the ticks, mist starts on a 0.6-block circle around the foot centre and
                // moves outward along the same angle at 0.03 to 0.06.
                double ang = r.m_188500_() * Math.PI * 2;
                double out = 0.03 + r.m_188500_() * 0.03;
                level.m_7106_(ModParticles.MIST.get(),
                        f.m_123341_() + 0.5 + Math.cos(ang) * 0.6, f.m_123342_() + 1.05 + r.m_188500_() * 0.3,
                        f.m_123343_() + 0.5 + Math.sin(ang) * 0.6,
                        Math.cos(ang) * out, 0.002, Math.sin(ang) * out);
            }
            // occasional particle on the pool surface at the foot
            if (r.m_188503_(3) == 0) {
                // Spawned with a one-in-three chance each tick, at zero velocity.
                level.m_7106_(ParticleTypes.f_123769_,
                        f.m_123341_() + r.m_188500_(), f.m_123342_() + 1.05, f.m_123343_() + r.m_188500_(), 0, 0, 0);
            }
        }
    }

    /** The water block under a run of at least four falling-water blocks in this column, scanning 64 blocks down. */
    private static BlockPos footIn(ClientLevel level, int x, int z, BlockPos.MutableBlockPos m) {
        // The scan starts at the motion-blocking top and goes at most 64 blocks down, stopping
        // above the level's minimum Y.
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        int run = 0;
        for (int y = top; y > top - 64 && y > level.m_141937_(); y--) {
            FluidState f = level.m_6425_(m.m_122178_(x, y, z));
            // A block counts only if it is non-source water whose boolean property is present and
            // set.
            boolean falling = f.m_205070_(FluidTags.f_13131_) && !f.m_76170_()
                    && f.m_61138_(BlockStateProperties.f_61434_)
                    && f.m_61143_(BlockStateProperties.f_61434_);
            if (falling) {
                run++;
            } else {
                // The block ending a run of four or more counts only if it is water. A run that
                // ends on anything else is reset; for example, five falling blocks above a source
                // block return that source position.
                if (run >= 4 && f.m_205070_(FluidTags.f_13131_)) {
                    return m.m_7949_();
                }
                run = 0;
            }
        }
        return null;
    }

    /** True while the four blocks above the foot are still falling water. */
    private static boolean isFoot(ClientLevel level, BlockPos at) {
        // Applies the same falling test as footIn to the four blocks directly above.
        for (int k = 1; k <= 4; k++) {
            FluidState up = level.m_6425_(at.m_6630_(k));
            if (!up.m_205070_(FluidTags.f_13131_) || up.m_76170_() || !up.m_61138_(BlockStateProperties.f_61434_)
                    || !up.m_61143_(BlockStateProperties.f_61434_)) {
                return false;
            }
        }
        return true;
    }

    // --- fog ---

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog e) {
        // Acts only on terrain fog when the camera is not inside a special fog type.
        if (e.getMode() != FogRenderer.FogMode.FOG_TERRAIN || e.getCamera().m_167685_() != FogType.NONE) {
            return;
        }
        // For example, valleyFog 1 gives 0.85 and shower 1 alone gives 0.5.
        float f = Math.max(valleyFog * 0.85f, Math.max(shower * 0.5f, drizzle * 0.35f));
        if (f < 0.01f) {
            return;
        }
        float far = e.getFarPlaneDistance(), near = e.getNearPlaneDistance();
        // The far target is 34, or the current far distance if that is already nearer.
        float thick = Math.min(far, 34f);
        // For example, far 192 at f = 0.5 becomes 192 + 0.5*(34-192) = 113.
        e.setFarPlaneDistance(Mth.m_14179_(f, far, thick));
        // The near plane moves toward -8, so the haze begins at the camera.
        e.setNearPlaneDistance(Mth.m_14179_(f, near, -8f));
        // Cancelling the event is what makes Forge apply the changed distances.
        e.setCanceled(true);
    }

    /** Blends the fog colour towards a pale, slightly blue grey. */
    @SubscribeEvent
    public static void fogColour(ViewportEvent.ComputeFogColor e) {
        if (e.getCamera().m_167685_() != FogType.NONE) {
            return;
        }
        // Drizzle thickens the fog but does not tint it.
        float f = Math.max(valleyFog * 0.35f, shower * 0.25f);
        if (f < 0.01f) {
            return;
        }
        float g = 0.78f;
        e.setRed(Mth.m_14179_(f, e.getRed(), g));
        e.setGreen(Mth.m_14179_(f, e.getGreen(), g));
        // The blue target is 0.82 rather than 0.78, which gives the blue cast; for example, f =
        // 0.35 moves a red of 0.5 to 0.598.
        e.setBlue(Mth.m_14179_(f, e.getBlue(), g + 0.04f));
    }
}
