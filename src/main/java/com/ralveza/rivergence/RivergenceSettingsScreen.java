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
        // The panel is 260 wide and centred. Rows are 20 tall and 24 apart, so the nine toggles
        // span y to y + 212.
        int w = 260, x = this.f_96543_ / 2 - w / 2, y = this.f_96544_ / 6 + 8;
        m_142416_(toggle(x, y, w, "Rivergence water", RivergenceConfig.ENABLED));
        m_142416_(toggle(x, y + 24, w, "Structures avoid rivers and lakes", RivergenceConfig.STRUCTURES_AVOID));
        m_142416_(toggle(x, y + 48, w, "Replace vanilla rivers", RivergenceConfig.REPLACE_RIVERS));
        m_142416_(toggle(x, y + 72, w, "Remove vanilla water springs", RivergenceConfig.NO_SPRINGS));
        m_142416_(toggle(x, y + 96, w, "Plants by the water", RivergenceConfig.FLORA));
        m_142416_(toggle(x, y + 120, w, "Fish and axolotls", RivergenceConfig.FAUNA));
        m_142416_(toggle(x, y + 144, w, "Bays and coves", RivergenceConfig.BAYS));
        m_142416_(toggle(x, y + 168, w, "Mist, spray and local showers", RivergenceConfig.WEATHER));
        m_142416_(toggle(x, y + 192, w, "Canals by villages", RivergenceConfig.CANALS));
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
