/* Stand-in host: not Mojang's code. Collects a mesh's vertices between begin and end; checks each
 * vertex has what the format asks for. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One vertex: position, texture and colour (0..255 each). */
    public record Vertex(double x, double y, double z, float u, float v, int r, int g, int b, int a) {}

    /** A finished mesh, ready to draw. */
    public static final class RenderedBuffer {
        private final VertexFormat format;
        private final VertexFormat.Mode mode;
        private final List<Vertex> vertices;
        private boolean released;

        RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, List<Vertex> vertices) {
            this.format = format;
            this.mode = mode;
            this.vertices = vertices;
        }

        public VertexFormat format() { return format; }
        public VertexFormat.Mode mode() { return mode; }
        public List<Vertex> vertices() { return vertices; }
        public boolean isEmpty() { return vertices.isEmpty(); }
        public void release() { released = true; }
        public boolean released() { return released; }
    }

    private VertexFormat format;
    private VertexFormat.Mode mode;
    private List<Vertex> vertices;
    private double x, y, z;
    private float u, v;
    private int r = 255, g = 255, b = 255, a = 255;
    private boolean hasUv, hasColor, hasPos;

    /**
     * The capacity is ignored here and the vertex list grows as needed, unlike Minecraft's
     * builder, which sizes its byte buffer from it.
     */
    public BufferBuilder(int capacity) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (vertices != null) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }
    public void begin(VertexFormat.Mode mode, VertexFormat format) { m_166779_(mode, format); }


    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        if (vertices == null) throw new IllegalStateException("Not building!");
        this.x = x;
        this.y = y;
        this.z = z;
        hasPos = true;
        return this;
    }

    @Override public VertexConsumer uv(float u, float v) { this.u = u; this.v = v; hasUv = true; return this; }

    @Override public VertexConsumer color(int r, int g, int b, int a) {
        this.r = r; this.g = g; this.b = b; this.a = a;
        hasColor = true;
        return this;
    }

    @Override
    public void endVertex() {
        if (!hasPos || (format.elements().contains("uv") && !hasUv) || (format.elements().contains("color") && !hasColor))
            throw new IllegalStateException("Vertex missing elements of " + format);
        // Each vertex is kept as a record object here, where Minecraft's builder packs the
        // elements into bytes.
        vertices.add(new Vertex(x, y, z, u, v, r, g, b, a));
        hasPos = hasUv = hasColor = false;
    }

    public RenderedBuffer m_231175_() {
        if (vertices == null) throw new IllegalStateException("Not building!");
        if (vertices.size() % mode.primitiveLength != 0) throw new IllegalStateException("Incomplete " + mode + ": " + vertices.size() + " vertices");
        RenderedBuffer done = new RenderedBuffer(format, mode, vertices);
        vertices = null;
        return done;
    }
    public RenderedBuffer end() { return m_231175_(); }
}
