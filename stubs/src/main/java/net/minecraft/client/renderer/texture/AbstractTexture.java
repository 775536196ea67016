/* Stand-in host: not Minecraft's code. A texture on the card, by its id; filtering changes nothing
 * the stand-in records. */
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    private static int nextId = 1;

    private final int id = nextId++;

    public int m_117963_() { return id; }
    public int getId() { return m_117963_(); }
    public void m_117960_(boolean blur, boolean mipmap) {}
    public void setFilter(boolean blur, boolean mipmap) { m_117960_(blur, mipmap); }
}
