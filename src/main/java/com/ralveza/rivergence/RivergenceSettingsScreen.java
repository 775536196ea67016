package com.ralveza.rivergence;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

/** In-game panel for the common config toggles (config screen button in the mods list). */
public class RivergenceSettingsScreen extends Screen {
    /**
     * The parent screen is reopened on close.
     */
    private final Screen parent;

    public RivergenceSettingsScreen(Screen parent) {
        super(Component.m_237113_("Rivergence"));
        this.parent = parent;
    }

    static void register() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new RivergenceSettingsScreen(parent)));
    }

    @Override
    protected void m_7856_() {
        // The panel is 260 wide and centred. Rows are 20 tall and s apart: 24, closing to 20 on a
        // short screen. The nine toggles span y to y + 8 * s + 20, and y moves up (not above 26,
        // under the title) so the last ends at least 4 above Done.
        int s = Math.max(20, Math.min(24, (this.f_96544_ - 78) / 8));
        int w = 260, x = this.f_96543_ / 2 - w / 2, y = Math.min(this.f_96544_ / 6 + 8, this.f_96544_ - 52 - 8 * s);
        m_142416_(toggle(x, y, w, "Rivergence water", RivergenceConfig.ENABLED));
        m_142416_(toggle(x, y + s, w, "Structures avoid rivers and lakes", RivergenceConfig.STRUCTURES_AVOID));
        m_142416_(toggle(x, y + 2 * s, w, "Replace vanilla rivers", RivergenceConfig.REPLACE_RIVERS));
        m_142416_(toggle(x, y + 3 * s, w, "Remove vanilla water springs", RivergenceConfig.NO_SPRINGS));
        m_142416_(toggle(x, y + 4 * s, w, "Plants by the water", RivergenceConfig.FLORA));
        m_142416_(toggle(x, y + 5 * s, w, "Fish and axolotls", RivergenceConfig.FAUNA));
        m_142416_(toggle(x, y + 6 * s, w, "Bays and coves", RivergenceConfig.BAYS));
        m_142416_(toggle(x, y + 7 * s, w, "Mist, spray and local showers", RivergenceConfig.WEATHER));
        m_142416_(toggle(x, y + 8 * s, w, "Canals by villages", RivergenceConfig.CANALS));
        // Done goes through the same close method, so leaving by this button also saves.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 28, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        // The title is drawn centred, 15 from the top, in white.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        // Toggles change only the in-memory values. They are written to the file here.
        RivergenceConfig.SPEC.save();   // persist the toggles
        this.f_96541_.m_91152_(parent);
    }

    private static Button toggle(int x, int y, int w, String label, ForgeConfigSpec.BooleanValue v) {
        // The label shows the value as it was when the screen was built, and each click relabels
        // it.
        return Button.m_253074_(Component.m_237113_(label + ": " + (v.get() ? "On" : "Off")), b -> {
            // The new value applies at once, even before the file is saved.
            v.set(!v.get());
            b.m_93666_(Component.m_237113_(label + ": " + (v.get() ? "On" : "Off")));
        }).m_252987_(x, y, w, 20).m_253136_();
    }
}
