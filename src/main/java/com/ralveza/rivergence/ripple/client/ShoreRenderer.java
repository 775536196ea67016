/*
 * Each frame, once translucent blocks are drawn, walks the wet columns of the map that ShoreClient
 * last finished and drops those outside the map radius, more than 5.3 blocks from the shore line,
 * or almost fully fogged. Each remaining column is split into square sub-cells, fewer with
 * distance, and each sub-cell gets a color from ShoreShading using per-column static values cached
 * by packed block coordinates. Every visible sub-cell becomes one flat quad in the SURFACE buffer,
 * and that batch is drawn at the end of the pass.
 */
package com.ralveza.rivergence.ripple.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralveza.rivergence.ripple.sim.ShoreMap;
import com.ralveza.rivergence.ripple.sim.ShoreShading;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Draws shore-wave quads just above the wet columns of the current shore map, after the
 * translucent blocks, faded with the fog and lit by the level light above each column.
 */
@Mod.EventBusSubscriber(modid = "rivergence", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ShoreRenderer {

    private static final int CELLS = 8;                   // pattern sub-cells per block along an axis
    /**
     * Floats per column: one block of ShoreShading.STATICS values for each of the 8x8
     * full-resolution sub-cells.
     */
    private static final int PER_COLUMN = CELLS * CELLS * ShoreShading.STATICS;

    /** Static pattern values per block column (PER_COLUMN floats), computed once and cached. */
    private static final Long2ObjectOpenHashMap<float[]> STATICS = new Long2ObjectOpenHashMap<>();

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        ShoreMap map = ShoreClient.map();
        if (map == null || map.wetColumns.length == 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        // The whole cache is dropped at once, and statics() refills entries lazily as columns are
        // drawn again.
        if (STATICS.size() > 60_000) {
            STATICS.clear(); // bound the cache size
        }

        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        // Game time plus partial tick, at 20 ticks per second; for example tick 200 with partial
        // 0.5 gives 10.025 seconds.
        float seconds = (float) ((level.m_46467_() + (double) event.getPartialTick()) / 20.0);

        double range = ShoreClient.reach();
        double rangeSq = range * range;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RippleRenderTypes.SURFACE);
        BlockPos.MutableBlockPos lightPos = new BlockPos.MutableBlockPos();

        // Columns fade out with the current fog.
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        float skyDarken = level.m_104805_(1.0f);

        // Wet indexes use the same layout as the map arrays, j * size + i, so remainder and
        // quotient give the column and row offsets.
        for (int wet : map.wetColumns) {
            int x = map.originX + wet % map.size;
            int z = map.originZ + wet / map.size;
            double centerX = x + 0.5 - cam.f_82479_;
            double centerZ = z + 0.5 - cam.f_82481_;
            double horizontalSq = centerX * centerX + centerZ * centerZ;
            if (horizontalSq > rangeSq) {
                continue;
            }
            // Skip columns too far from the shore line.
            if (map.distanceAt(x + 0.5, z + 0.5) > 5.3f) {
                continue;
            }
            int top = map.top[wet];
            double dist = Math.sqrt(horizontalSq
                    + (map.top[wet] + 1 - cam.f_82480_) * (map.top[wet] + 1 - cam.f_82480_));
            // Linear from 1 at fog start to 0 at fog end; with start 100, end 200 and dist 175
            // this gives 0.25, and smoothstep then gives 0.15625. When start is not below end, no
            // fade is applied.
            float fade = fogStart >= fogEnd
                    ? 1.0f
                    : 1.0f - (float) Mth.m_14008_((dist - fogStart) / (fogEnd - fogStart), 0.0, 1.0);
            fade = fade * fade * (3.0f - 2.0f * fade); // smoothstep
            if (fade < 0.02f) {
                continue;
            }

            // Kind 3 columns use the glossy palette.
            boolean glossy = map.kind[wet] == ShoreMap.GLOSSY;

            int step = map.stepAt(x + 0.5, z + 0.5);

            // Light sampled just above the column's top face.
            lightPos.m_122178_(x, top + 1, z);
            int light = LevelRenderer.m_109541_(level, lightPos);
            float skyLight = (LightTexture.m_109894_(light) / 15.0f) * skyDarken;
            // Brightness floor of 0.25.
            float brightness = Mth.m_14036_(Math.max(skyLight, LightTexture.m_109883_(light) / 15.0f), 0.25f, 1.0f);

            // Fewer sub-cells per block with growing horizontal distance.
            int sub = horizontalSq < 144 ? CELLS : horizontalSq < 576 ? CELLS / 2 : horizontalSq < 4096 ? CELLS / 4 : 1;
            // Sub-cell counts per axis of 8, 4, 2 and 1 are chosen below 12, 24 and 64 blocks of
            // horizontal distance, so stride is 1, 2, 4 or 8 full-resolution cells.
            int stride = CELLS / sub;
            float[] statics = statics(x, z);

            // Raised 0.012 above the column's top face so the quad does not sit in the block's own
            // face.
            float y = (float) (top + 1.0 + 0.012 - cam.f_82480_);
            for (int j = 0; j < sub; j++) {
                for (int i = 0; i < sub; i++) {
                    // Shore distance is sampled at the sub-cell's own center.
                    double px = x + (i + 0.5) / sub;
                    double pz = z + (j + 0.5) / sub;
                    float waterDist = map.distanceAt(px, pz);
                    // Coarse sub-cells reuse the statics of the full-resolution cell at their
                    // northwest corner; with sub 2, i 1 and j 1 this is cell (4, 4), offset 36
                    // cells.
                    int s = (j * stride * CELLS + i * stride) * ShoreShading.STATICS;
                    int color = glossy
                            ? ShoreShading.colorGlossy(step, waterDist, statics, s, seconds, brightness)
                            : ShoreShading.color(step, waterDist, statics, s, seconds, brightness);
                    if (fade < 1.0f) {
                        // Only the alpha byte is scaled by the fade; the color channels stay as
                        // shaded.
                        color = (color & 0xFFFFFF) | (((int) ((color >>> 24) * fade)) << 24);
                    }
                    // Sub-cells with alpha under 4 out of 255 produce no quad.
                    if ((color >>> 24) < 4) {
                        continue;
                    }
                    // Corners are made relative to the camera in double before the cast to float,
                    // so large world coordinates keep their precision.
                    float west = (float) (x + (double) i / sub - cam.f_82479_);
                    float east = (float) (x + (double) (i + 1) / sub - cam.f_82479_);
                    float north = (float) (z + (double) j / sub - cam.f_82481_);
                    float south = (float) (z + (double) (j + 1) / sub - cam.f_82481_);
                    vertex(consumer, pose, west, y, north, color);
                    vertex(consumer, pose, east, y, north, color);
                    vertex(consumer, pose, east, y, south, color);
                    vertex(consumer, pose, west, y, south, color);
                }
            }
        }
        // Draws the SURFACE quads queued in this pass.
        buffers.m_109912_(RippleRenderTypes.SURFACE);
    }

    private static float[] statics(int x, int z) {
        // x fills the high 32 bits and z the low 32 bits, because & binds before ^; x -1, z 5
        // gives 0xFFFFFFFF00000005.
        long key = ((long) x << 32) ^ (long) z & 0xFFFFFFFFL;
        float[] st = STATICS.get(key);
        if (st == null) {
            st = new float[PER_COLUMN];
            for (int j = 0; j < CELLS; j++) {
                for (int i = 0; i < CELLS; i++) {
                    // Each sub-cell is sampled at its center; sub-cell 0 lies at x + 0.0625.
                    ShoreShading.fillStatics(x, z, x + (i + 0.5) / CELLS, z + (j + 0.5) / CELLS, st, (j * CELLS + i) * ShoreShading.STATICS);
                }
            }
            STATICS.put(key, st);
        }
        return st;
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, int color) {
        // Splits packed ARGB into channel bytes; the unsigned shift keeps alpha in 0..255 even
        // when its top bit is set.
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                .m_5752_();
    }
}
