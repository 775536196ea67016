/*
 * Writes a minimal mod jar declaring the mod id tectonic into the mods folder before start, then
 * checks that bays read as off, that the captured output carries the compat line, and that the
 * file still stores bays = true. The switch-off therefore lives only in the running value, not in
 * the saved config.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A terrain mod that reshapes coasts turns bays off, and the compat report says so. */
class TectonicTest {
    @Test
    void tectonicInModsTurnsBaysOff(@TempDir Path dir) throws Exception {
        // Capture has to begin before start so the compat line printed during it is kept.
        Game.captureOutput();
        Files.createDirectories(dir.resolve("mods"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("mods/tectonic.jar")))) {
            jar.putNextEntry(new JarEntry("META-INF/mods.toml"));
            OutputStream o = jar;
            // Just enough of a mods.toml for the loader to list a mod with this id.
            o.write("modLoader=\"javafml\"\n[[mods]]\nmodId=\"tectonic\"\nversion=\"2.0\"\n".getBytes());
            jar.closeEntry();
        }
        Game.start(dir, 7L);

        assertFalse(RivergenceConfig.bays());
        assertTrue(Game.printed().contains("[Rivergence] Tectonic found: bays are off"), Game.printed());
        assertTrue(Files.readString(dir.resolve("config/rivergence-common.toml")).contains("bays = true"));
    }
}
