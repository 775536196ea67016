/* Stand-in host: not Minecraft's code. A texture on the card: its id, size and filtering. */
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    private static int nextId = 1;

    private final int id = nextId++;
    private final int width, height;
    private boolean blur, mipmap;

    public AbstractTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_117963_() { return id; }
    public int getId() { return m_117963_(); }
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }
    public void setFilter(boolean blur, boolean mipmap) { m_117960_(blur, mipmap); }
    public int width() { return width; }
    public int height() { return height; }
}
