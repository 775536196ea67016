package com.ralveza.rivergence.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.ralveza.rivergence.RivergenceConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Wind as moving streaks rendered in world space, with the direction smoothly turning over time
 * instead of being re-rolled. Streak bodies are built with side vectors against the camera so
 * a gust reads as a tapered ribbon rather than an upright card.
 *
 * <ul>
 *   <li>Turning wind heading: per-day headings interpolated through the day plus a slow offset,
 *       derived from the world clock so every client shares the prevailing direction.</li>
 *   <li>Turbulence: calm gusts bend and wave more, and some arc into a full loop.</li>
 *   <li>Elevation and weather: gusts come more often higher up and in rain, snow and thunder,
 *       and are stronger high up and in storms; shelter from the sky thins them out.</li>
 *   <li>Fast movement: short-lived thin streaks rush past against the player's motion,
 *       gated by speed.</li>
 * </ul>
 *
 * <p>All state is client-local and decorative (not serialized or synced); it is cleared when there
 * is no level or the effect does not apply.</p>
 */
@Mod.EventBusSubscriber(modid = "rivergence", value = Dist.CLIENT)
public final class Wind {
    private Wind() {}

    static final ResourceLocation STREAK = new ResourceLocation("rivergence", "textures/environment/wind_streak.png");

    /**
     * A streak. Wind gusts follow the turning heading; streaks from fast movement instead
     * point against the player's motion.
     */
    private static final class Gust {
        double x, z;          // world position at age 0
        double y;
        float dx, dz;         // advection direction (unit)
        float speed;
        float length;
        float width;
        float curl;
        float phase;
        float rise;           // height above the ground when spawned low (blocks)
        int age, life;
        boolean snowy;
        double baseY;
        float strength;        // 0..1: bigger / faster when stronger
        boolean loop;          // performs a full vertical loop-the-loop
        float loopR;           // loop radius in blocks
    }

    private static final List<Gust> GUSTS = new ArrayList<>();
    private static int cooldown = 200;

    // --- turning wind heading ---

    /** Prevailing wind heading (radians) at the current time, interpolated between per-day headings. */
    private static float heading(ClientLevel level) {
        // A day is 24000 units of m_46468_; each day index hashes to its own heading, so clients
        // reading the same value agree on the wind.
        long day = level.m_46468_() / 24_000L;
        double da = hash(day) * Math.PI * 2.0;
        double db = hash(day + 1L) * Math.PI * 2.0;
        float t = (float) (Math.floorMod(level.m_46468_(), 24_000L)) / 24_000.0f;
        // Wrapping d into [-π, π] makes the heading turn the short way. With da = 0.1 and db =
        // 6.2, d becomes about -0.18 instead of 6.1, which would be nearly a full spin.
        double d = db - da;
        while (d > Math.PI) d -= Math.PI * 2.0;
        while (d < -Math.PI) d += Math.PI * 2.0;
        // Slow sinusoidal offset on top of the daily interpolation.
        double wobble = 0.3 * Math.sin(level.m_46467_() / 2400.0);
        // At t near 1 this approaches db, which is the next day's da, so the heading is continuous
        // across the day boundary.
        return (float) (da + d * t + wobble);
    }

    /**
     * Deterministic 64-bit mixer. The top 53 bits scaled by 2^-53 give a double in [0, 1).
     */
    private static double hash(long s) {
        long x = s * 0x9E3779B97F4A7C15L;
        x ^= (x >>> 33);
        x *= 0xFF51AFD7ED558CCDL;
        x ^= (x >>> 33);
        return (x >>> 11) * (1.0 / (1L << 53));
    }

    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        // Runs only in the END phase so the simulation advances once per client tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            GUSTS.clear();
            return;
        }
        // While paused, gusts are kept and simply frozen, not cleared.
        if (mc.m_91104_()) return;
        if (!RivergenceConfig.weather()
                || !level.m_6042_().f_63858_()
                || level.m_6042_().f_63856_()) {
            GUSTS.clear();
            return;
        }

        RandomSource random = level.f_46441_;
        boolean raining = level.m_46471_();
        boolean thunder = level.m_46470_();
        BlockPos feet = player.m_20183_();
        boolean snowy = raining && level.m_204166_(feet).m_203334_().m_198904_(feet);
        boolean sheltered = !level.m_45527_(feet.m_7494_());
        // 0 at y ≤ 70 and 3 at y ≥ 220. At y = 120 it is 1, which halves the wait below.
        float altitude = Mth.m_14036_((float) (player.m_20186_() - 70.0) / 50.0f, 0.0f, 3.0f);

        Vec3 move = player.m_20184_();
        // Movement per tick × 20 gives blocks per second.
        float speed = (float) move.m_82553_() * 20.0f;

        if (--cooldown <= 0) {
            spawn(level, player, random, snowy);
            int wait = thunder ? 40 + random.m_188503_(80)
                    : snowy ? 30 + random.m_188503_(70)
                    : raining ? 80 + random.m_188503_(160)
                    : 1200 + random.m_188503_(1800);
            if (sheltered) wait *= 2;
            // Clear weather waits 1200..2999 ticks; at altitude 3 that becomes 300..749.
            wait = (int) (wait / (1.0f + altitude));
            cooldown = Math.max(6, wait);
            // Storms arrive in flurries: sometimes chain another gust almost immediately.
            if ((thunder || snowy) && random.m_188501_() < 0.5f) cooldown = 8 + random.m_188503_(20);
        }

        // Fast movement sends streaks rushing past against the player's motion.
        if (speed > 9.0f && !sheltered && random.m_188501_() < Math.min(0.5f, (speed - 9.0f) / 40.0f)) {
            rushPast(player, move, speed, random);
        }

        // Iterating backward lets remove(i) run without skipping the next gust.
        for (int i = GUSTS.size() - 1; i >= 0; i--) {
            Gust g = GUSTS.get(i);
            if (++g.age > g.life) {
                GUSTS.remove(i);
                continue;
            }
            // Trailing snow streamers.
            if (g.snowy && random.m_188503_(2) == 0) {
                // Picks a random point on the body, between the current head and one length behind
                // it. The particle drifts at 0.9 of the gust speed per tick.
                double hd = g.age * g.speed / 20.0 - random.m_188500_() * g.length;
                double px = g.x + g.dx * hd;
                double pz = g.z + g.dz * hd;
                double py = g.baseY + (random.m_188500_() - 0.5) * 2.0;
                level.m_7106_(ParticleTypes.f_175821_, px, py, pz, g.dx * g.speed / 20.0 * 0.9, -0.02,
                        g.dz * g.speed / 20.0 * 0.9);
            }
        }
    }

    private static void spawn(ClientLevel level, Player player, RandomSource random, boolean snowy) {
        // Wind spawns stop above 17 gusts. Fast-movement streaks share this list with a cap of 24.
        if (GUSTS.size() > 16) return;
        // Each gust deviates up to ±0.25 rad from the prevailing heading.
        float h = heading(level) + (random.m_188501_() - 0.5f) * 0.5f;
        Gust g = new Gust();
        g.dx = Mth.m_14089_(h);
        g.dz = Mth.m_14031_(h);

        boolean raining = level.m_46471_();
        // Adds up to 0.4 strength between y = 90 and y = 170.
        float altitude = Mth.m_14036_((float) (player.m_20186_() - 90.0) / 80.0f, 0.0f, 1.0f);
        float strength = Mth.m_14036_((level.m_46470_() ? 1.0f : snowy ? 0.9f : raining ? 0.7f : 0.1f)
                + altitude * 0.4f + (random.m_188501_() - 0.5f) * 0.15f, 0.0f, 1.0f);
        g.strength = strength;
        // Speed is 7..26 blocks per second; stronger gusts are faster.
        g.speed = 7.0f + random.m_188501_() * 4.0f + strength * 15.0f;
        g.length = 5.0f + random.m_188501_() * 6.0f + strength * 4.0f;
        g.width = 0.35f + random.m_188501_() * 0.5f;
        // How far along its body the streak bends through its wave.
        g.curl = 0.6f + random.m_188501_() * 0.9f;
        // Only calm gusts (strength < 0.35) can loop.
        g.loop = strength < 0.35f && random.m_188501_() < 0.35f;
        g.loopR = 0.6f + random.m_188501_() * 0.5f;
        g.phase = random.m_188501_() * 6.28f;
        g.rise = 2.0f + random.m_188501_() * (raining ? 5 : 4);
        g.snowy = snowy;

        double cross = (random.m_188500_() - 0.5) * 40.0;
        // The gust starts 36..56 blocks upwind of the player and up to ±20 blocks to the side.
        double along = 36.0 + random.m_188500_() * 20.0;
        g.x = player.m_20185_() - g.dx * along - g.dz * cross;
        g.z = player.m_20189_() - g.dz * along + g.dx * cross;
        // This is the ticks needed to travel twice the upwind distance plus its own length, so the
        // tail leaves as far downwind as the head started. Example: along 40, length 8, speed 10
        // gives 88/10·20 = 176 ticks.
        g.life = (int) (((along * 2.0 + g.length) / g.speed) * 20.0);

        double topG = 0.0;
        // Samples five points −20..+20 blocks along the path and keeps the highest, so the gust
        // clears terrain along its track.
        for (int k = -2; k <= 2; k++) {
            topG = Math.max(topG, ground(level, player.m_20185_() + g.dx * k * 10.0f - g.dz * cross,
                    player.m_20189_() + g.dz * k * 10.0f + g.dx * cross));
        }
        double playerG = ground(level, player.m_20185_(), player.m_20189_());
        // Well above the ground (mountains, canyon rims, ridges): spawn around player altitude so the
        // gust sweeps across near eye level instead of hugging the ground far below.
        g.baseY = (player.m_20186_() - playerG > 12.0)
                ? player.m_20186_() + (random.m_188500_() - 0.5) * 14.0
                : topG + g.rise;
        GUSTS.add(g);
    }

    /** A thin streak crossing the player against their motion instead of with the wind. */
    private static void rushPast(Player player, Vec3 move, float speed, RandomSource random) {
        if (GUSTS.size() > 24) return;
        Vec3 dir = move.m_82541_();
        Gust g = new Gust();
        // Horizontal direction opposite the player's motion.
        double hx = dir.f_82479_;
        double hz = dir.f_82481_;
        double len = Math.hypot(hx, hz);
        // If the motion is almost vertical there is no horizontal direction; this falls back to
        // +x.
        g.dx = (float) (len < 0.001 ? 1.0 : -hx / len);
        g.dz = (float) (len < 0.001 ? 0.0 : -hz / len);
        g.speed = 2.0f + random.m_188501_() * 2.0f;   // moving toward the player, so closing fast
        g.length = 3.0f + random.m_188501_() * 4.0f;
        g.width = 0.2f + random.m_188501_() * 0.25f;  // thinner than ordinary gusts
        g.curl = 0.3f;
        g.phase = random.m_188501_() * 6.28f;
        g.rise = 0.0f;
        g.strength = 1.0f;

        double ahead = 10.0 + speed * 0.6;
        double cross = (random.m_188500_() - 0.5) * 14.0;
        g.x = player.m_20185_() + dir.f_82479_ * ahead - g.dz * cross;
        g.z = player.m_20189_() + dir.f_82481_ * ahead + g.dx * cross;
        // Starts ahead along the full 3D motion at eye height, so the streak meets the player
        // head-on.
        g.baseY = player.m_20188_() + dir.f_82480_ * ahead + (random.m_188500_() - 0.5) * 8.0;
        g.life = 20 + random.m_188503_(15);
        GUSTS.add(g);
    }

    private static double ground(ClientLevel level, double x, double z) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                Mth.m_14107_(x), Mth.m_14107_(z));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || GUSTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        // Clamped to 0.3..1, which keeps streaks faintly visible; shade ranges 0.37..1.0.
        float visibility = Mth.m_14036_(level.m_104805_(pt) * 1.1f, 0.3f, 1.0f);
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();

        AbstractTexture streak = mc.m_91097_().m_118506_(STREAK);
        RenderSystem.setShaderTexture(0, STREAK);
        RenderSystem.bindTexture(streak.m_117963_());
        streak.m_117960_(true, false);
        // Texture u runs along the streak's length. Clamping S stops the tapered ends from
        // sampling the opposite edge. This must follow bindTexture because it applies to the bound
        // texture.
        RenderSystem.texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // Occlude behind terrain by depth, but never write depth (soft streaks).
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        final int N = 40;
        Vector3f[] p = new Vector3f[N + 1];
        float shade = 0.9f * visibility + 0.1f;

        for (Gust g : GUSTS) {
            float age = g.age + pt;
            float life = age / g.life;
            // Fades in over the first 20% of life and out over the last 20%. Example: at life 0.1
            // this is 0.5. In the last tick life passes 1, where the fade stays at 0.
            float env = Math.min(1.0f, life * 5.0f) * Math.max(0.0f, Math.min(1.0f, (1.0f - life) * 5.0f));
            float headS = age * g.speed / 20.0f;
            float a = 0.26f * env * (g.snowy ? 1.3f : 1.0f);

            // Turbulence: calm gusts meander widely, strong ones stay straighter and move faster.
            float calm = 1.0f - g.strength;
            float swayAmp = 0.08f + calm * 1.3f;
            float liveness = 0.04f + g.strength * 0.16f;
            // The loop slides from a quarter to three quarters along the body over the gust's
            // life.
            float loopCenter = 0.25f + 0.5f * life;
            float loopWidth = Math.min(0.6f, (float) (g.loopR * 5.0 / g.length));

            for (int i = 0; i <= N; i++) {
                float u = i / (float) N;
                double s = headS - u * g.length;
                double sway = Math.sin(u * Math.PI * g.curl + g.phase + age * liveness) * swayAmp
                        + Math.sin(u * 9.0 + age * liveness * 3.0f) * 0.05 * g.strength;
                double climb = Math.sin(u * Math.PI * 0.8 + g.phase * 1.7 + age * liveness * 0.7) * (0.06 + calm * 0.4);

                if (g.loop && u > loopCenter - loopWidth / 2.0f && u < loopCenter + loopWidth / 2.0f) {
                    double k = (u - (loopCenter - loopWidth / 2.0f)) / loopWidth;
                    // One full circle across the window: the offset along the path is r·sin t and
                    // the rise is r(1−cos t), up to 2r at the top.
                    double t = k * Math.PI * 2.0;
                    double taper = Math.sin(k * Math.PI);
                    s += g.loopR * Math.sin(t);
                    climb += g.loopR * (1.0 - Math.cos(t)) * (0.6 + 0.4 * taper);
                }

                double wx = g.x + g.dx * s - g.dz * sway;
                double wz = g.z + g.dz * s + g.dx * sway;
                double wy = g.baseY + climb;
                // Positions are relative to the camera, which keeps float precision near the
                // viewer.
                p[i] = new Vector3f((float) (wx - cam.f_82479_), (float) (wy - cam.f_82480_), (float) (wz - cam.f_82481_));
            }

            // Width bulges in the middle and tapers to nothing at head and tail.
            Vector3f[] sides = new Vector3f[N + 1];
            for (int i = 0; i <= N; i++) {
                Vector3f tangent = new Vector3f(p[Math.min(N, i + 1)]).sub(p[Math.max(0, i - 1)]);
                // Tangent × view ray is perpendicular to both, so the ribbon faces the camera.
                // When they are parallel the product vanishes and the fallback is straight up.
                Vector3f side = new Vector3f(tangent).cross(p[i]);
                if (side.lengthSquared() < 1.0e-8) side.set(0, 1, 0);
                // Zero at both ends; the 0.8 exponent widens the middle.
                float bulge = (float) Math.pow(Math.sin(Math.PI * i / N), 0.8);
                sides[i] = side.normalize().mul(g.width * 0.5f * bulge);
            }

            float r = shade;
            float gr = shade;
            float bl = Math.min(1.0f, shade + 0.04f);
            for (int i = 0; i < N; i++) {
                Vector3f v0 = p[i];
                Vector3f v1 = p[i + 1];
                Vector3f side0 = sides[i];
                Vector3f side1 = sides[i + 1];
                float v = 1.0f - i / (float) N;
                float vn = 1.0f - (i + 1) / (float) N;
                buf.m_252986_(pose, v0.x - side0.x, v0.y - side0.y, v0.z - side0.z).m_7421_(v, 0.0f).m_85950_(r, gr, bl, a).m_5752_();
                buf.m_252986_(pose, v0.x + side0.x, v0.y + side0.y, v0.z + side0.z).m_7421_(v, 1.0f).m_85950_(r, gr, bl, a).m_5752_();
                buf.m_252986_(pose, v1.x + side1.x, v1.y + side1.y, v1.z + side1.z).m_7421_(vn, 1.0f).m_85950_(r, gr, bl, a).m_5752_();
                buf.m_252986_(pose, v1.x - side1.x, v1.y - side1.y, v1.z - side1.z).m_7421_(vn, 0.0f).m_85950_(r, gr, bl, a).m_5752_();
            }
        }

        BufferUploader.m_231202_(buf.m_231175_());
        // Restores the depth write, culling and blending changed above. Depth test is left
        // enabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
