/* Stand-in host: not Minecraft's code. The client: its window, screen, options, level and player,
 * particles, textures and buffers; its ticks (with Forge's client tick events) and frames (with the
 * fog events and the level render stages), each frame recorded so it can be summarised. */
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /** What a frame did: its fog, the draws it made, the particles alive and the sounds played. */
    public record Frame(float fogNear, float fogFar, boolean fogChanged, float red, float green, float blue,
                        List<RenderSystem.Draw> draws, Map<String, Integer> particles, List<ClientLevel.Sound> sounds) {
        public int quads(String texture) {
            return draws.stream().filter(d -> d.texture() != null && d.texture().toString().equals(texture))
                    .mapToInt(RenderSystem.Draw::quads).sum();
        }

        public int quadsOf(String what) { return draws.stream().filter(d -> d.what().equals(what)).mapToInt(RenderSystem.Draw::quads).sum(); }
    }

    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    public ClientLevel f_91073_, level;
    public LocalPlayer f_91074_, player;
    public final Options f_91066_, options;
    public final ParticleEngine f_91061_, particleEngine;
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Camera camera = new Camera();
    private final int width, height;

    public Minecraft(int width, int height, int renderDistance) {
        this.width = width;
        this.height = height;
        this.f_91066_ = this.options = new Options(renderDistance);
        this.f_91061_ = this.particleEngine = new ParticleEngine();
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return m_91087_(); }


    /**
     * A null screen here simply returns to the game. The game's setScreen also calls the old
     * screen's removed(), and it swaps a null screen for the title screen when there is no level,
     * or for the death screen when the player is dead.
     */
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, width, height);
    }

    /** The single-player game pauses while a screen is open. */
    public boolean m_91104_() { return screen != null; }

    public TextureManager m_91097_() { return textureManager; }
    public TextureManager getTextureManager() { return m_91097_(); }
    public RenderBuffers m_91269_() { return renderBuffers; }

    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = this.level = level;
        this.f_91074_ = this.player = player;
        level.setPlayer(player);
        particleEngine.setLevel(level);
    }

    /** One client tick, following the server's player. */
    public void tick(Player serverPlayer) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (player != null) player.follow(serverPlayer);
        // Any open screen stops the particle ticks here. In the game, only a pausing screen in
        // single player pauses it.
        if (!m_91104_()) particleEngine.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws a frame: fog colour and distances, then the level's stages and the particles. */
    public Frame renderFrame(float partialTick) {
        camera.setup(player, partialTick);
        float sky = level.m_104805_(partialTick);
        // The starting fog colour here is the sky brightness scaled by 0.75, 0.85 and 1 for red,
        // green and blue. The game works it out from the biome's fog colour instead.
        ViewportEvent.ComputeFogColor colour = new ViewportEvent.ComputeFogColor(camera, partialTick, 0.75F * sky, 0.85F * sky, sky);
        MinecraftForge.EVENT_BUS.post(colour);
        float far = options.getEffectiveRenderDistance() * 16F;
        float near = far - Math.max(4F, Math.min(64F, far / 10F));
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, camera, partialTick, near, far);
        MinecraftForge.EVENT_BUS.post(fog);
        if (fog.isCanceled()) {
            near = fog.getNearPlaneDistance();
            far = fog.getFarPlaneDistance();
        }
        RenderSystem.setShaderFogStart(near);
        RenderSystem.setShaderFogEnd(far);

        RenderSystem.beginFrame();
        PoseStack pose = new PoseStack();
        // Only these five stages are posted here. Forge also posts others, such as AFTER_ENTITIES
        // and AFTER_LEVEL.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick);
        drawParticles();
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, partialTick);
        renderBuffers.bufferSource().endBatch();
        return new Frame(near, far, fog.isCanceled(), colour.getRed(), colour.getGreen(), colour.getBlue(),
                RenderSystem.frameDraws(), particleEngine.countByType(), level.takeSounds());
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, float partialTick) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, camera));
    }

    /** Each particle as one quad facing up, on the particle atlas. */
    private void drawParticles() {
        if (particleEngine.particles().isEmpty()) return;
        var cam = camera.m_90583_();
        // Each particle is drawn as a flat 0.2-block square lying level, with the whole particle
        // atlas as its texture. The game draws each particle with its own sprite, facing the
        // camera.
        BufferBuilder b = new BufferBuilder(256);
        b.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (Particle p : particleEngine.particles()) {
            float s = 0.1F, x = (float) (p.x() - cam.x), y = (float) (p.y() - cam.y), z = (float) (p.z() - cam.z);
            int a = (int) (p.alpha() * 255);
            b.vertex(x - s, y, z - s).uv(0, 0).color(255, 255, 255, a).endVertex();
            b.vertex(x + s, y, z - s).uv(1, 0).color(255, 255, 255, a).endVertex();
            b.vertex(x + s, y, z + s).uv(1, 1).color(255, 255, 255, a).endVertex();
            b.vertex(x - s, y, z + s).uv(0, 1).color(255, 255, 255, a).endVertex();
        }
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, new ResourceLocation("textures/atlas/particles.png"));
        RenderSystem.drawing("particles");
        BufferUploader.drawWithShader(b.end());
        RenderSystem.drawing("immediate");
    }
}
