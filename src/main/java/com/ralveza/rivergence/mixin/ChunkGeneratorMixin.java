/*
 * Hooks applyBiomeDecoration at both ends: WaterPlacer.run places water at HEAD, and
 * WaterPlacer.flora adds plants at TAIL when RivergenceConfig.flora() allows it. Each call is
 * passed the level and the chunk's m_7697_() value. Each step catches its own RuntimeException and
 * logs it, so one failing step never stops the other or the decoration in between.
 */
package com.ralveza.rivergence.mixin;

import com.ralveza.rivergence.Rivergence;
import com.ralveza.rivergence.RivergenceConfig;
import com.ralveza.rivergence.world.WaterPlacer;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the waterways. Water is placed before the biome decoration runs; a failure is
 * logged and the chunk goes on without it.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {

    @Inject(method = "applyBiomeDecoration", at = @At("HEAD"))
    private void rivergence$water(WorldGenLevel level, ChunkAccess chunk,
                                  StructureManager structures, CallbackInfo ci) {
        // Only RuntimeException is caught; an Error still leaves applyBiomeDecoration.
        try {
            WaterPlacer.run(level, chunk.m_7697_());
        } catch (RuntimeException e) {
            Rivergence.LOGGER.error("Placing water failed in {}", chunk.m_7697_(), e);
        }
    }

    /**
     * Water plants go in after the biome decoration, if enabled.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("TAIL"))
    private void rivergence$life(WorldGenLevel level, ChunkAccess chunk,
                                 StructureManager structures, CallbackInfo ci) {
        // The setting is read on each call rather than cached here.
        if (!RivergenceConfig.flora()) return;
        try {
            WaterPlacer.flora(level, chunk.m_7697_());
        } catch (RuntimeException e) {
            Rivergence.LOGGER.error("Water plants failed in {}", chunk.m_7697_(), e);
        }
    }
}
