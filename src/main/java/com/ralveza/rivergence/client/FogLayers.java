/*
 * Keeps a per-chunk survey of where the top block is water and turns it into fog quads, then draws
 * those quads and drifting rain-cloud sheets every frame. The client tick handler walks a cursor
 * across the square of chunks in view and calls survey for chunks that are missing or stale.
 * survey samples a 4x4 grid of cells and calls mesh for that chunk and for its neighbours that
 * already have a mesh, because corner weights read across chunk borders through cellY. The tick
 * also evicts distant patches and eases the shared mist strength. The render handler reads mist
 * and PATCHES to draw three fog layers per water cell, and adds cloud quads for each shower that
 * WaterWeather reports.
 */
package com.ralveza.rivergence.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.ralveza.rivergence.RivergenceConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Layered fog sheets drawn over surveyed water surfaces, plus rain clouds
 * drawn over showers in view.
 */
@Mod.EventBusSubscriber(modid = "rivergence", value = Dist.CLIENT)
public final class FogLayers {
    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private FogLayers() {
    }

    /**
     * bind sets this texture to repeat, so render's world-scaled UVs tile it across every cell.
     */
    static final ResourceLocation FOG = new ResourceLocation("rivergence", "textures/environment/fog_layer.png");
    static final ResourceLocation CLOUD =
            new ResourceLocation("rivergence", "textures/environment/rain_cloud.png");

    /**
     * Marks a cell whose top block is not water; survey only stores heights of 63 or more, so this
     * value never clashes with a real height.
     */
    private static final int NONE = Short.MIN_VALUE;

    /** One chunk's water surface, sampled on a 4x4 grid of 4-block cells. */
    private static final class Patch {
        /**
         * Top water height per cell, indexed i + j * 4 with i along x and j along z, or NONE.
         */
        final short[] y = new short[16];
        /**
         * Nine floats per water cell as built by mesh, or null when the chunk has no water.
         */
        float[] mesh;
        /**
         * Game time of the survey; tick compares it with the current time to decide when to
         * re-survey.
         */
        long made;
        /**
         * Count of cells that are not NONE; mesh sizes its array from it and waterShare sums it.
         */
        int water;
    }

    /**
     * Keyed by ChunkPos.asLong and cleared whenever the client level changes.
     */
    private static final Long2ObjectOpenHashMap<Patch> PATCHES = new Long2ObjectOpenHashMap<>();
    /**
     * Level the map belongs to; a different or null level clears PATCHES.
     */
    private static ClientLevel seen;
    /**
     * Index into the side * side square around the player; it persists across ticks, so each tick
     * resumes where the last one stopped.
     */
    private static int cursor;
    /**
     * Global fog strength, eased toward a target in tick; render skips fog while it is 0.02 or
     * less.
     */
    static float mist;

    /** Share of the surveyed cells within the given radius that are water. */
    static float waterShare(int bx, int bz, int radius) {
        // Only surveyed chunks add 16 cells, so unsurveyed chunks count neither as wet nor as dry.
        // For radius 8 at block 0,0 the chunks span -1..0 on each axis; four patches with 12 wet
        // cells in total give 12/64 = 0.1875.
        int cells = 0;
        int wet = 0;
        // The arithmetic shift floors negative coordinates, so -8 >> 4 gives chunk -1.
        for (int cx = (bx - radius) >> 4; cx <= (bx + radius) >> 4; cx++) {
            for (int cz = (bz - radius) >> 4; cz <= (bz + radius) >> 4; cz++) {
                Patch p = PATCHES.get(ChunkPos.asLong(cx, cz));
                if (p != null) {
                    cells += 16;
                    wet += p.water;
                }
            }
        }
        // With no surveyed chunks the result is 0 rather than a division by zero.
        return cells == 0 ? 0f : (float) wet / cells;
    }

    /** Steps through the chunks in view, 24 per tick, re-surveying near patches
     *  every 100 ticks and far ones every 600; also eases the mist strength. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // This check comes before the null check, so leaving a world also clears the map.
        if (level != seen) {
            PATCHES.clear();
            seen = level;
        }
        if (level == null || mc.player == null || !RivergenceConfig.weather()) return;
        int view = mc.options.getEffectiveRenderDistance();
        ChunkPos at = mc.player.chunkPosition();
        long now = level.getGameTime();
        // With view 10, side is 21 and total is 441, so at 24 chunks per tick a full sweep takes
        // about 19 ticks.
        int side = view * 2 + 1;
        int total = side * side;
        for (int n = 0; n < 24; n++) {
            // The modulo also wraps an old cursor back into range after the render distance
            // shrinks.
            cursor = (cursor + 1) % total;
            // The column comes from cursor % side and the row from cursor / side, both shifted by
            // -view; with view 10, cursor 0 maps to the chunk 10 west and 10 north of the player.
            int cx = at.x + cursor % side - view;
            int cz = at.z + cursor / side - view;
            if (!level.hasChunk(cx, cz)) continue;
            long key = ChunkPos.asLong(cx, cz);
            Patch p = PATCHES.get(key);
            // Chebyshev distance in chunks; chunks closer than 4 are re-surveyed after 100 ticks
            // and the rest after 600.
            int d = Math.max(Math.abs(cx - at.x), Math.abs(cz - at.z));
            if (p == null || now - p.made >= (d < 4 ? 100 : 600)) survey(level, cx, cz, key);
        }
        // On game times divisible by 100, patches more than view + 2 chunks away are dropped; the
        // 2-chunk margin keeps patches at the edge of view.
        if (now % 100 == 0) {
            PATCHES.long2ObjectEntrySet().removeIf(en -> {
                int cx = ChunkPos.getX(en.getLongKey());
                int cz = ChunkPos.getZ(en.getLongKey());
                return Math.max(Math.abs(cx - at.x), Math.abs(cz - at.z)) > view + 2;
            });
        }
        float dawn = WaterWeather.dawn(level.getDayTime());
        // floorMod keeps the time of day in 0..23999 even when the day time is negative.
        long t = Math.floorMod(level.getDayTime(), 24000L);
        float night = t > 13500 && t < 22200 ? 0.25f : 0f;
        // The target is the largest of the dawn value, 0.25 at night and 0.55 in rain.
        float target = Math.max(dawn, Math.max(night, level.isRaining() ? 0.55f : 0f));
        // Each tick closes 1% of the gap; from 0 toward 0.55 the first tick gives 0.0055, and half
        // the gap is closed after about 69 ticks.
        mist += (target - mist) * 0.01f;
    }

    private static void survey(ClientLevel level, int cx, int cz, long key) {
        // A fresh Patch replaces the old one, so the water count and heights start from zero.
        Patch p = new Patch();
        p.made = level.getGameTime();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Samples the centre of each 4-block cell: the chunk origin plus i * 4 + 2.
                int x = (cx << 4) + i * 4 + 2;
                int z = (cz << 4) + j * 4 + 2;
                // The WORLD_SURFACE heightmap gives one above the highest non-air block, so
                // subtracting 1 gives the top block.
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                short y = NONE;
                // Only water whose top is at height 63 or above counts; everything else stays
                // NONE.
                if (top >= 63 && level.getFluidState(m.set(x, top, z)).is(FluidTags.WATER)) {
                    y = (short) top;
                    p.water++;
                }
                p.y[i + j * 4] = y;
            }
        }
        // Must come before mesh, because mesh reaches corner and cellY, which look this patch up
        // in PATCHES.
        PATCHES.put(key, p);
        mesh(key, cx, cz, p);
        // Neighbouring patches' corner weights read this patch's heights, so they are re-meshed.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                long nk = ChunkPos.asLong(cx + dx, cz + dz);
                Patch n = PATCHES.get(nk);
                // Neighbours with no water have a null mesh, so they have nothing to re-weigh.
                if (n != null && n.water > 0) mesh(nk, cx + dx, cz + dz, n);
            }
        }
    }

    /**
     * gx and gz are global cell coordinates (block / 4); >> 2 gives the chunk and & 3 the cell, so
     * gx = -1 reads chunk -1, cell 3. Unsurveyed chunks read as NONE.
     */
    private static int cellY(int gx, int gz) {
        Patch p = PATCHES.get(ChunkPos.asLong(gx >> 2, gz >> 2));
        return p == null ? NONE : p.y[(gx & 3) + (gz & 3) * 4];
    }

    /**
     * Builds one quad per water cell, nine floats each: x0, z0, x1, z1, the height
     * one above the water top, then an opacity weight for each of the four corners.
     */
    private static void mesh(long key, int cx, int cz, Patch p) {
        // A null mesh tells render to skip this patch.
        if (p.water == 0) {
            p.mesh = null;
            return;
        }
        // Exactly sized, because water counts the cells that are not NONE.
        float[] out = new float[p.water * 9];
        int n = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int y = p.y[i + j * 4];
                if (y == NONE) continue;
                int gx = (cx << 2) + i;
                int gz = (cz << 2) + j;
                // Each cell spans blocks gx * 4 to gx * 4 + 4 on each axis.
                out[n++] = gx * 4;
                out[n++] = gz * 4;
                out[n++] = gx * 4 + 4;
                out[n++] = gz * 4 + 4;
                // y + 1 is the top surface of the water block.
                out[n++] = y + 1;
                // Corner weights fade the sheet out toward the shore.
                out[n++] = corner(gx, gz, y);
                // Corners are stored in the same order in which render emits the vertices:
                // (x0,z0), (x1,z0), (x1,z1), (x0,z1).
                out[n++] = corner(gx + 1, gz, y);
                out[n++] = corner(gx + 1, gz + 1, y);
                out[n++] = corner(gx, gz + 1, y);
            }
        }
        p.mesh = out;
    }

    /** Of the four cells around a grid corner, counts the water cells within one
     *  block of this height; returns count squared over 16, so 1 when all four match. */
    private static float corner(int gx, int gz, int y) {
        // The corner at grid point gx,gz touches cells gx-1..gx by gz-1..gz. Each corner mesh asks
        // about includes the cell itself, so a water cell weighs at least 1/16. Matches of 1, 2, 3
        // and 4 give 0.0625, 0.25, 0.5625 and 1.
        int count = 0;
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                int other = cellY(gx + dx, gz + dz);
                if (other != NONE && Math.abs(other - y) <= 1) count++;
            }
        }
        return count * count / 16f;
    }

    /** Draws the fog layers over water and the clouds over showers in view. */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Draws once per frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Dimensions without skylight get neither fog nor clouds.
        if (level == null || !RivergenceConfig.weather() || !level.dimensionType().hasSkyLight()) return;
        Vec3 cam = event.getCamera().getPosition();
        // Seconds including the partial tick, so the drift moves smoothly between ticks.
        float time = (level.getGameTime() + event.getPartialTick()) / 20f;
        // The sky-darken value is scaled by 1.1 and clamped to 0.25..1, and it tints both fog and
        // clouds.
        float light = Mth.clamp(level.getSkyDarken(event.getPartialTick()) * 1.1f, 0.25f, 1f);
        // View radius in blocks; fog fades out over the last quarter of it.
        float reach = mc.options.getEffectiveRenderDistance() * 16f;
        Matrix4f mat = event.getPoseStack().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off, so the overlapping translucent layers and clouds do not hide one
        // another.
        RenderSystem.depthMask(false);
        // Culling is off, so the sheets show from below as well as above.
        RenderSystem.disableCull();
        // Depth tested, so terrain in front hides the layers.
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        // Skips the fog batch while the mist is negligible or nothing has been surveyed.
        if (mist > 0.02f && !PATCHES.isEmpty()) {
            bind(mc, FOG);
            BufferBuilder buffer = Tesselator.getInstance().getBuilder();
            buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            // { height, weight, scale, drift x, drift z }
            float[][] layers = {
                    {0.35f, 0.55f, 1 / 64f, 0.08f, 0.03f},
                    {1.25f, 0.42f, 1 / 84f, -0.05f, 0.06f},
                    {2.30f, 0.28f, 1 / 110f, 0.04f, -0.04f},
            };
            // At light 0.25 this gives r 0.325, g 0.3025 and b 0.30.
            float r = 0.90f * light + 0.10f;
            float g = 0.93f * light + 0.07f;
            float b = Math.min(1f, light + 0.05f);
            boolean any = false;
            for (Patch p : PATCHES.values()) {
                if (p.mesh == null) continue;
                for (int q = 0; q < p.mesh.length; q += 9) {
                    float x0 = p.mesh[q], z0 = p.mesh[q + 1], x1 = p.mesh[q + 2], z1 = p.mesh[q + 3], wy = p.mesh[q + 4];
                    // Horizontal distance from the cell centre (corner + 2) to the camera.
                    double dx = x0 + 2 - cam.x, dz = z0 + 2 - cam.z;
                    float dist = (float) Math.sqrt(dx * dx + dz * dz);
                    if (dist > reach) continue;
                    // far stays 1 inside 75% of reach and falls linearly to 0 at reach; with reach
                    // 192, a distance of 168 gives (168 - 144) / 48 = 0.5, so far is 0.5.
                    float far = 1f - Mth.clamp((dist - reach * 0.75f) / (reach * 0.25f), 0f, 1f);
                    // Thins cells within 3 blocks of the camera, down to 0.35 directly beneath it.
                    float nearFade = Mth.clamp(dist / 3f, 0.35f, 1f);
                    for (float[] layer : layers) {
                        // Each layer floats at its own height above the water top.
                        float y = wy - 0.1f + layer[0];
                        float a = mist * layer[1] * far * nearFade;
                        if (a < 0.01f) continue;
                        float su = layer[2];
                        // The texture repeats every 1/su blocks, 64 for the lowest layer, and its
                        // drift of 0.08 * (1/64) * 4 = 0.005 UV per second keeps it moving.
                        float ou = time * layer[3] * su * 4f;
                        float ov = time * layer[4] * su * 4f;
                        // Each vertex's alpha is multiplied by its corner weight from mesh, which
                        // fades the sheet toward the shore.
                        vert(buffer, mat, cam, x0, y, z0, x0 * su + ou, z0 * su + ov, r, g, b, a * p.mesh[q + 5]);
                        vert(buffer, mat, cam, x1, y, z0, x1 * su + ou, z0 * su + ov, r, g, b, a * p.mesh[q + 6]);
                        vert(buffer, mat, cam, x1, y, z1, x1 * su + ou, z1 * su + ov, r, g, b, a * p.mesh[q + 7]);
                        vert(buffer, mat, cam, x0, y, z1, x0 * su + ou, z1 * su + ov, r, g, b, a * p.mesh[q + 8]);
                        any = true;
                    }
                }
            }
            // end closes the begun builder in every case; an empty batch is released instead of
            // drawn.
            BufferBuilder.RenderedBuffer done = buffer.end();
            if (any) BufferUploader.drawWithShader(done);
            else done.release();
        }
        // Two cloud layers over each shower in view, feathered at the shower's edge.
        float cloudY = 150f;
        // The cloud buffer is begun lazily on the first shower, so no empty batch is opened.
        boolean drew = false;
        BufferBuilder buffer = null;
        for (WaterWeather.Shower s : WaterWeather.showersInView(level, cam, reach)) {
            if (!drew) {
                bind(mc, CLOUD);
                buffer = Tesselator.getInstance().getBuilder();
                buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
                drew = true;
            }
            float shade = 0.42f + 0.25f * light;
            int steps = 12;
            // A 12x12 grid covers the square around the shower's diameter.
            float cell = s.radius * 2f / steps;
            for (int k = 0; k < 2; k++) {
                // The second layer sits 6 blocks higher, uses a larger texture scale and faster x
                // drift, and is 0.06 darker.
                float y = cloudY + k * 6;
                float su = 1f / (90f + k * 40);
                float ou = time * 0.004f * (k + 1);
                float ov = time * 0.002f;
                for (int i = 0; i < steps; i++) {
                    for (int j = 0; j < steps; j++) {
                        float x0 = s.x - s.radius + i * cell, z0 = s.z - s.radius + j * cell;
                        float x1 = x0 + cell, z1 = z0 + cell;
                        float a00 = s.strength * edge(s, x0, z0);
                        float a10 = s.strength * edge(s, x1, z0);
                        float a11 = s.strength * edge(s, x1, z1);
                        float a01 = s.strength * edge(s, x0, z1);
                        // Skips cells whose four corners all lie outside the radius.
                        if (a00 + a10 + a11 + a01 < 0.01f) continue;
                        float c = shade - k * 0.06f;
                        // Alpha is capped at 0.85 and blue is raised by 0.03.
                        vert(buffer, mat, cam, x0, y, z0, x0 * su + ou, z0 * su + ov, c, c, c + 0.03f, a00 * 0.85f);
                        vert(buffer, mat, cam, x1, y, z0, x1 * su + ou, z0 * su + ov, c, c, c + 0.03f, a10 * 0.85f);
                        vert(buffer, mat, cam, x1, y, z1, x1 * su + ou, z1 * su + ov, c, c, c + 0.03f, a11 * 0.85f);
                        vert(buffer, mat, cam, x0, y, z1, x0 * su + ou, z1 * su + ov, c, c, c + 0.03f, a01 * 0.85f);
                    }
                }
            }
        }
        // Ends and draws only if a shower began the buffer.
        if (drew) {
            BufferUploader.drawWithShader(buffer.end());
        }
        // Restores depth writes, culling and blending for the rendering that follows.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Cloud opacity: full over the inner part of the shower, fading to nothing at its radius. */
    private static float edge(WaterWeather.Shower s, float x, float z) {
        // d is the distance as a fraction of the radius; opacity is full up to d of about 0.545
        // and 0 from d = 1, and d = 0.8 gives 0.44.
        float d = (float) Math.hypot(x - s.x, z - s.z) / s.radius;
        return Mth.clamp((1f - d) * 2.2f, 0f, 1f);
    }

    /**
     * Sets shader slot 0 and binds the GL texture, so the texParameter calls that follow apply to
     * it. Blur is on and mipmapping is off.
     */
    private static void bind(Minecraft mc, ResourceLocation texture) {
        AbstractTexture t = mc.getTextureManager().getTexture(texture);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.bindTexture(t.getId());
        t.setFilter(true, false);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
    }

    /**
     * Positions are made camera-relative, with the subtraction done in double before the cast to
     * float, which keeps precision far from the origin.
     */
    private static void vert(BufferBuilder buffer, Matrix4f mat, Vec3 cam, float x, float y, float z,
                             float u, float v, float r, float g, float b, float a) {
        buffer.vertex(mat, (float) (x - cam.x), (float) (y - cam.y), (float) (z - cam.z))
                .uv(u, v)
                .color(r, g, b, a)
                .endVertex();
    }
}
