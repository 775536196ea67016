/*
 * Opens the mod's settings screen through the game's config command, clicks toggles by their
 * labels and checks the labels, the live toggle values, the layout in a short window and the file
 * written when Done is clicked. A click changes RivergenceConfig at once but leaves the file
 * untouched until Done.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraftforge.client.gui.ModListScreen;

/** The settings screen from the mods list flips toggles at once and saves them on Done. */
class SettingsScreenTest {
    /**
     * Each child widget's message text, in screen order; the tests expect Done at index 9.
     */
    static List<String> labels() {
        return Minecraft.getInstance().screen.children().stream().map(w -> w.getMessage().getString()).toList();
    }

    @Test
    void togglesFlipAtOnceAndDoneSavesThemAndReturns(@TempDir Path dir) throws Exception {
        Main game = Game.start(dir, 12345L, 0);
        game.handle("config rivergence");
        // Nine toggles and the Done button.
        assertEquals(10, labels().size());
        assertTrue(labels().contains("Plants by the water: On") && labels().get(9).equals("Done"), labels().toString());

        game.handle("click Plants by the water");
        game.handle("click Canals by villages");
        assertTrue(labels().contains("Plants by the water: Off") && labels().contains("Canals by villages: Off"));
        assertFalse(RivergenceConfig.flora());
        assertFalse(RivergenceConfig.canals());
        // The file still holds the old value after the clicks.
        assertTrue(Files.readString(dir.resolve("config/rivergence-common.toml")).contains("flora = true"));

        // A window 240 high (1280 by 720 at GUI scale 3): every toggle stays above Done.
        Minecraft.getInstance().screen.init(Minecraft.getInstance(), 427, 240);
        // Done is the tenth child, so indices 0 to 8 are the toggles checked against it.
        var done = Minecraft.getInstance().screen.children().get(9);
        // Each toggle must begin below y 24 and end at or above Done's top, e.g. a toggle at y 200
        // of height 20 fits only if Done starts at 220 or lower.
        for (var t : Minecraft.getInstance().screen.children().subList(0, 9))
            assertTrue(t.getY() > 24 && t.getY() + t.getHeight() <= done.getY(), t.getMessage().getString() + " at " + t.getY());

        game.handle("click Done");
        String saved = Files.readString(dir.resolve("config/rivergence-common.toml"));
        assertTrue(saved.contains("flora = false") && saved.contains("canals = false") && saved.contains("fauna = true"));
        // Done leaves the settings screen for the mods list screen.
        assertTrue(Minecraft.getInstance().screen instanceof ModListScreen);
    }
}
