/*
 * Wraps createStructures so that CarveDensity.STARTING is true while structure starts are created;
 * StructureMixin reads this flag to choose how it queries the planner. At HEAD it also passes the
 * generator's m_62218_() to the planner through useBiomes, when the structure state's m_255046_()
 * carries one.
 */
package com.ralveza.rivergence.mixin;

import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.world.CarveDensity;
import com.ralveza.rivergence.world.RiverAccess;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the structure-start phase in {@link CarveDensity#STARTING} and hands the
 * generator's biome source to the planner.
 */
@Mixin(ChunkGenerator.class)
public abstract class StructureStartsAccess {

    @Inject(method = "createStructures", at = @At("HEAD"))
    private void rivergence$begin(RegistryAccess ra, ChunkGeneratorStructureState st,
                                  StructureManager sm,
                                  ChunkAccess chunk, StructureTemplateManager tm, CallbackInfo ci) {
        // The flag is set before the planner lookup, so it is in place for the whole call.
        CarveDensity.STARTING.set(true);
        // The cast requires the object from m_255046_() to implement RiverAccess, as
        // RandomStateMixin makes RandomState do.
        Planner p = ((RiverAccess) st.m_255046_()).rivergence$planner();

        // Worlds without a planner skip this; otherwise useBiomes is called again on every
        // createStructures call.
        if (p != null) p.useBiomes(((ChunkGenerator) (Object) this).m_62218_());
    }

    @Inject(method = "createStructures", at = @At("RETURN"))
    private void rivergence$end(RegistryAccess ra, ChunkGeneratorStructureState st,
                                StructureManager sm,
                                ChunkAccess chunk, StructureTemplateManager tm, CallbackInfo ci) {
        // The flag is cleared on return, so sampling outside structure starts reads false.
        CarveDensity.STARTING.set(false);
    }
}
