/* Stand-in host: not Mojang's code. Takes the vertices of a mesh: position, texture, colour. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Only position, texture and colour can be taken here; Minecraft's interface also takes normals,
 * overlay and light coordinates.
 */
public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);
    VertexConsumer uv(float u, float v);
    VertexConsumer color(int r, int g, int b, int a);
    void endVertex();

    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
        org.joml.Vector4f v = m.transform(new org.joml.Vector4f(x, y, z, 1));
        return vertex(v.x(), v.y(), v.z());
    }
    default VertexConsumer vertex(Matrix4f m, float x, float y, float z) { return m_252986_(m, x, y, z); }
    default VertexConsumer m_7421_(float u, float v) { return uv(u, v); }
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return color(r, g, b, a); }
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return color((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }
    default VertexConsumer color(float r, float g, float b, float a) { return m_85950_(r, g, b, a); }
    default void m_5752_() { endVertex(); }
}
