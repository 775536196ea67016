/* Stand-in host: not Mojang's code. Draws a finished mesh with the current shader and state: the
 * stand-in records the draw. */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
    private BufferUploader() {}

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        if (buffer.released()) throw new IllegalStateException("Buffer already released");
        RenderSystem.recordDraw(buffer);
        buffer.release();
    }
    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) { m_231202_(buffer); }
}
