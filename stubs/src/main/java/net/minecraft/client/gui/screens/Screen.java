/* Stand-in host: not Minecraft's code. A screen: laid out for the window size, drawn, clicked, and
 * closed back to the game. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public static final int KEY_ESCAPE = 256;

    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }
    public List<AbstractWidget> children() { return widgets; }

    /** Lays the screen out for a window size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        for (AbstractWidget w : widgets) w.render(g, mx, my, partialTick);
    }

    public void m_280273_(GuiGraphics g) { g.fill(0, 0, f_96543_, f_96544_, 0xC0101010); }

    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : List.copyOf(widgets))
            if (w.isMouseOver(mx, my)) {
                // The game's screens pass the click to the widget's mouseClicked, which checks the
                // mouse button and plays the click sound. Here onClick runs for any button.
                w.onClick(mx, my);
                return true;
            }
        return false;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape always closes the screen here, while the game first asks the screen's
        // shouldCloseOnEsc.
        if (key == KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return false;
    }

    public void m_7379_() { f_96541_.m_91152_(null); }
}
