package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;

/** The dev probe at one given spot generates round it, reports, draws and halts the server. */
class ProbeTest {
    @Test
    void probeReportsOnASpotAndHalts(@TempDir Path dir) throws Exception {
        System.setProperty("rivergence.probe", "spots");
        System.setProperty("rivergence.probeAt", "fall0,91,-86");
        System.setProperty("rivergence.probeWait", "5");
        Path probe = Path.of("probe");
        Main game = Game.start(dir, 12345L);
        game.handle("tick 50");

        assertFalse(game.server().isRunning());
        assertTrue(Files.readString(probe.resolve("report.txt")).startsWith("fall0"));
        assertTrue(Files.exists(probe.resolve("overview.png")));
        // The picture of the spot shows the generated water: its map marks source blocks dark blue.
        BufferedImage img = ImageIO.read(probe.resolve("fall0.png").toFile());
        boolean water = false;
        for (int x = 0; x < img.getWidth() && !water; x++)
            for (int y = 0; y < img.getHeight() && !water; y++) water = (img.getRGB(x, y) & 0xFFFFFF) == 0x2F5FD0;
        assertTrue(water);
    }
}
