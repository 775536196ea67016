/* Stand-in host: not Minecraft's code. The client's options: the render distance, in chunks. */
package net.minecraft.client;

public class Options {
    public int renderDistance;

    public Options(int renderDistance) { this.renderDistance = renderDistance; }

    public int m_193772_() { return renderDistance; }
    public int getEffectiveRenderDistance() { return m_193772_(); }
}
