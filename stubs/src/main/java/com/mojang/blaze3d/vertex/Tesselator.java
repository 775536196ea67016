/* Stand-in host: not Mojang's code. The shared buffer immediate drawing goes through. */
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(0x200000);

    public static Tesselator m_85913_() { return INSTANCE; }
    public static Tesselator getInstance() { return m_85913_(); }
    public BufferBuilder m_85915_() { return builder; }
    public BufferBuilder getBuilder() { return m_85915_(); }
}
