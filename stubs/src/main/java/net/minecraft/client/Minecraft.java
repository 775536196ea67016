/* Stand-in host: not Minecraft's code. The client: its window, screen and font. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    private final int width, height;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return m_91087_(); }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, width, height);
    }
    public void setScreen(Screen screen) { m_91152_(screen); }
}
