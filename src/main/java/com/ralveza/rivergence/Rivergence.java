/*
 * Mod entry point: its constructor registers the common and client configs, the particle registry
 * and the removal hooks on the mod bus, a settings screen on the client only, and the fauna,
 * command and probe listeners. The compatibility report is deferred to common setup rather than
 * run here.
 */
package com.ralveza.rivergence;

import com.mojang.logging.LogUtils;
import com.ralveza.rivergence.dev.DevProbe;
import com.ralveza.rivergence.ripple.RippleConfig;
import com.ralveza.rivergence.world.FaunaSpawner;
import com.ralveza.rivergence.world.ModParticles;
import com.ralveza.rivergence.world.RemoveIfEnabled;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(Rivergence.MODID)
public class Rivergence {
    public static final String MODID = "rivergence";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Rivergence() {
        // The common spec must be registered here so the file is loaded; until it is,
        // RivergenceConfig getters return their defaults.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RivergenceConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, RippleConfig.SPEC, "rivergence-ripples.toml");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        RemoveIfEnabled.register(modBus);
        ModParticles.REG.register(modBus);
        if (FMLEnvironment.dist.isClient()) {
            RivergenceSettingsScreen.register();   // in-game settings panel for the config toggles
        }
        FaunaSpawner.init();   // in-world fauna spawning
        RivergenceCommands.init();
        // Deferred to common setup so the loaded-mod checks run once the mod list can be queried,
        // and the answers they cache are the real ones.
        modBus.addListener((FMLCommonSetupEvent ev) -> Compat.report());
        DevProbe.init();
    }
}
