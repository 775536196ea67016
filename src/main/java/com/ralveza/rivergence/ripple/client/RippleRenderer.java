/*
 * Once per frame, after translucent blocks, draws every ripple field whose centre is within 96
 * blocks of the camera into one render-type buffer and flushes it once. For each field it
 * interpolates heights for the partial tick, turns them into slopes and then colours, and emits a
 * quad per grid cell. The static HEIGHTS, SLOPES and COLORS arrays are scratch space overwritten
 * by each drawField call.
 */
package com.ralveza.rivergence.ripple.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralveza.rivergence.ripple.sim.RippleField;
import com.ralveza.rivergence.ripple.sim.RippleShading;
import com.ralveza.rivergence.ripple.sim.RippleWorld;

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

/** Composites the simulated patches into the world as one batched shaded surface. */
@Mod.EventBusSubscriber(modid = "rivergence", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class RippleRenderer {

    private static final int N = RippleField.N;
    private static final float[] HEIGHTS = new float[N * N];
    private static final float[] SLOPES = new float[N * N];
    private static final int[] COLORS = new int[N * N];

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        RippleWorld world = RippleClient.world();
        if (world == null || world.fields().isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        float partial = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RippleRenderTypes.SURFACE);

        for (RippleField field : world.fields()) {
            double cx = field.originX + RippleField.N * RippleField.CELL * 0.5;
            double cz = field.originZ + RippleField.N * RippleField.CELL * 0.5;
            double dx = cx - cam.f_82479_, dz = cz - cam.f_82481_;
            // Only horizontal distance from the field centre is tested, against 96 squared.
            if (dx * dx + dz * dz > 96.0 * 96.0) {
                continue; // too far away to draw
            }
            drawField(consumer, matrix, field, level, cam, partial, cx, cz);
        }

        // A single flush after all fields submits every quad in one batch.
        buffers.m_109912_(RippleRenderTypes.SURFACE);
    }

    private static void drawField(VertexConsumer consumer, Matrix4f matrix, RippleField field,
                                  ClientLevel level, Vec3 cam, float partial, double cx, double cz) {
        field.interpolate(partial, HEIGHTS);
        RippleShading.slopes(HEIGHTS, field.wet, field.fade, SLOPES);

        // One brightness per field, sampled at its centre.
        float brightness = brightness(level, cx, field.surfaceY, cz);
        for (int k = 0; k < SLOPES.length; k++) {
            float s = SLOPES[k];
            // Slopes within ±0.006 become fully transparent, so flat water shows nothing.
            COLORS[k] = (s < 0.006f && s > -0.006f) ? 0x00000000 : RippleShading.color(s, brightness);
        }

        for (int j = 0; j < N - 1; j++) {
            for (int i = 0; i < N - 1; i++) {
                int k = j * N + i;
                int c00 = COLORS[k], c10 = COLORS[k + 1], c11 = COLORS[k + N + 1], c01 = COLORS[k + N];
                // The top byte of the OR of the four colours is below 4 only if every corner's
                // alpha is below 4.
                if (((c00 | c10 | c11 | c01) >>> 24) < 4) {
                    continue; // don't submit fully transparent quads
                }
                // Corners go (i, j), (i+1, j), (i+1, j+1), (i, j+1), walking once around the cell.
                vertex(consumer, matrix, field, cam, i, j, HEIGHTS[k], c00);
                vertex(consumer, matrix, field, cam, i + 1, j, HEIGHTS[k + 1], c10);
                vertex(consumer, matrix, field, cam, i + 1, j + 1, HEIGHTS[k + N + 1], c11);
                vertex(consumer, matrix, field, cam, i, j + 1, HEIGHTS[k + N], c01);
            }
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, RippleField field,
                               Vec3 cam, int i, int j, float height, int color) {
        float x = (float) (field.worldX(i) - cam.f_82479_);
        // +0.03 keeps the surface just above the water's own top face
        float y = (float) (field.surfaceY + 0.03 + Mth.m_14036_(height, -0.025f, 0.25f) - cam.f_82480_);
        float z = (float) (field.worldZ(j) - cam.f_82481_);
        // The colour is packed as ARGB and unpacked here into red, green, blue and alpha bytes.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                .m_5752_();
    }

    /** World light at the patch's water surface, kept at least 0.22. */
    private static float brightness(ClientLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y + 0.1, z);
        int packed = LevelRenderer.m_109541_(level, pos);
        // Sky light 0 to 15 is normalised and scaled by the level's m_104805_ factor; with both
        // lights at 0 the result is the 0.22 floor.
        float sky = LightTexture.m_109894_(packed) / 15f * level.m_104805_(1.0f);
        float block = LightTexture.m_109883_(packed) / 15f;
        return Mth.m_14036_(Math.max(sky, block), 0.22f, 1.0f);
    }
}
