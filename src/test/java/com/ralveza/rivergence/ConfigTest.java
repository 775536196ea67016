package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Toggles read from the config file, defaults until it is loaded. */
class ConfigTest {
    @Test
    void togglesComeFromTheFileAndDefaultBeforeIt(@TempDir Path dir) throws Exception {
        // Before the file is loaded every toggle reads its default.
        assertTrue(RivergenceConfig.flora());
        assertTrue(RivergenceConfig.enabled());

        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/rivergence-common.toml"), "[general]\n\tflora = false\n");
        Game.start(dir, 7L);

        assertFalse(RivergenceConfig.flora());
        assertTrue(RivergenceConfig.fauna());
        assertTrue(RivergenceConfig.bays());
        // The missing keys were written back with their defaults.
        assertTrue(Files.readString(dir.resolve("config/rivergence-common.toml")).contains("fauna = true"));
    }
}
