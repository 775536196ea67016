/* Stand-in host: not Mojang's code. The render state the game's drawing sets, and a record of what
 * each frame drew with it (shader, texture, blending, depth writes), so a frame can be summarised;
 * culling, depth tests and texture parameters change nothing it records. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private RenderSystem() {}

    /** One draw: the mesh and the state it was drawn with. */
    public record Draw(String what, String shader, ResourceLocation texture, boolean blend, boolean depthMask,
                       BufferBuilder.RenderedBuffer buffer) {
        public int quads() { return buffer.vertices().size() / buffer.mode().primitiveLength; }
    }

    private static boolean blend, depthMask = true;
    private static ShaderInstance shader;
    private static ResourceLocation shaderTexture;
    private static float fogStart, fogEnd = 192;
    private static final List<Draw> DRAWS = new ArrayList<>();
    private static String drawing = "immediate";

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean on) { depthMask = on; }
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableDepthTest() {}
    public static void setShader(Supplier<ShaderInstance> s) { shader = s.get(); }
    public static void setShaderTexture(int unit, ResourceLocation texture) { if (unit == 0) shaderTexture = texture; }
    public static void bindTexture(int id) {}
    public static void texParameter(int target, int name, int value) {}
    public static void setShaderFogStart(float v) { fogStart = v; }
    public static void setShaderFogEnd(float v) { fogEnd = v; }
    public static float getShaderFogStart() { return fogStart; }
    public static float getShaderFogEnd() { return fogEnd; }


    /** Names what the following draws are for (a render type), or "immediate". */
    public static void drawing(String what) { drawing = what; }

    /** Records a draw of a finished mesh with the current state. */
    public static void recordDraw(BufferBuilder.RenderedBuffer buffer) {
        if (shader == null) throw new IllegalStateException("No shader set for a draw");
        if (!buffer.format().name().equals(shader.format().name()))
            throw new IllegalStateException("Shader " + shader.name() + " takes " + shader.format() + ", not " + buffer.format());
        DRAWS.add(new Draw(drawing, shader.name(), shader.format().elements().contains("uv") ? shaderTexture : null, blend, depthMask, buffer));
    }

    /** Starts recording a new frame. */
    public static void beginFrame() {
        DRAWS.clear();
    }

    public static List<Draw> frameDraws() { return List.copyOf(DRAWS); }
}
