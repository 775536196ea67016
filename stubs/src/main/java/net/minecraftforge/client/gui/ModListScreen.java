/* Stand-in host: not Forge's code. The mods list: a config button for each mod that gives a config
 * screen, opened with this list as its parent. */
package net.minecraftforge.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

/**
 * Shows one config button per mod with a factory, 24 pixels apart from y 40, then Done; Forge's
 * screen lists mods with details instead.
 */
public class ModListScreen extends Screen {
    private final Screen parent;

    public ModListScreen(Screen parent) {
        super(Component.m_237113_("Mods"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int y = 40;
        for (ModContainer mod : ModList.get().getMods()) {
            var factory = mod.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class);
            if (factory.isEmpty()) continue;
            m_142416_(Button.m_253074_(Component.m_237113_("Config: " + mod.getModId()),
                            b -> f_96541_.m_91152_(factory.get().screenFunction().apply(f_96541_, this)))
                    .m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
            y += 24;
        }
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 28, 200, 20).m_253136_());
    }

    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
}
