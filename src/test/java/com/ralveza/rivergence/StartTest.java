/*
 * Starts the game once in an empty folder and checks what mod start leaves behind: both config
 * files written with their defaults, the registered particle and biome-modifier types, a config
 * screen extension, listeners on the event bus, the command root and a planner attached to the
 * world. The stop command's handler result is checked last.
 */
package com.ralveza.rivergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralveza.rivergence.world.FaunaSpawner;
import com.ralveza.rivergence.world.RiverAccess;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** The mod starts as Forge starts it. */
class StartTest {
    @Test
    void modStartsWithConfigsRegistriesListenersAndMixins(@TempDir Path dir) throws Exception {
        Main game = Game.start(dir, 12345L);

        // No config existed before start, so each listed key shows the common file was written in
        // full with its defaults.
        String common = Files.readString(dir.resolve("config/rivergence-common.toml"));
        for (String key : new String[]{"[general]", "enabled = true", "structures_avoid_water", "replace_vanilla_rivers",
                "remove_vanilla_springs", "flora", "fauna", "bays", "canals", "water_weather"})
            assertTrue(common.contains(key), key);
        String ripples = Files.readString(dir.resolve("config/rivergence-ripples.toml"));
        // The ripple settings live in a second file under their own section, here with shore_view
        // 0 and entity_range 32.
        assertTrue(ripples.contains("[ripples]") && ripples.contains("shore_view = 0") && ripples.contains("entity_range = 32"));

        // Both particle types and the biome modifier serializer are looked up by their rivergence
        // ids in the Forge registries.
        assertTrue(ForgeRegistries.PARTICLE_TYPES.containsKey(new ResourceLocation("rivergence", "mist")));
        assertTrue(ForgeRegistries.PARTICLE_TYPES.containsKey(new ResourceLocation("rivergence", "spray")));
        assertTrue(ForgeRegistries.BIOME_MODIFIER_SERIALIZERS.containsKey(new ResourceLocation("rivergence", "remove_if_enabled")));
        assertTrue(ModList.get().getModContainerById("rivergence").orElseThrow()
                .getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).isPresent());

        // Listener names are matched by prefix with the class name, so any listener registered
        // from those classes counts.
        var names = ((EventBus) MinecraftForge.EVENT_BUS).listenerNames();
        assertTrue(names.stream().anyMatch(n -> n.startsWith(FaunaSpawner.class.getName())), names.toString());
        assertTrue(names.stream().anyMatch(n -> n.startsWith(RivergenceCommands.class.getName())), names.toString());
        // A non-null child means the rivergence root literal is registered with the server's
        // dispatcher.
        assertNotNull(game.server().m_129892_().getDispatcher().getRoot().getChild("rivergence"));

        // RandomStateMixin gave the world's random state a planner.
        assertNotNull(((RiverAccess) game.level().m_7726_().m_214994_()).rivergence$planner());
        // The game's handler is expected to return false for stop.
        assertFalse(game.handle("stop"));
    }
}
