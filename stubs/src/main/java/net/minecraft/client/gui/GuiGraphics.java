/* Stand-in host: not Minecraft's code. Draws screens; the stand-in records the text it is given to
 * draw, with where. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}

    private final List<Text> texts = new ArrayList<>();

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        texts.add(new Text(s, x - font.width(s) / 2, y, color));
    }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { m_280653_(font, text, x, y, color); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public List<Text> texts() { return texts; }
}
