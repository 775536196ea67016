/* Stand-in host: not Minecraft's code. A widget on a screen: a box with a label. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }
    public Component getMessage() { return message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * There is no active or visible check here. The game's widgets report the mouse as not over
     * them when they are inactive or hidden.
     */
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    public abstract void onClick(double mx, double my);

    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        g.fill(x, y, x + width, y + height, 0xFF404040);
        g.drawCenteredString(new net.minecraft.client.gui.Font(), message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
