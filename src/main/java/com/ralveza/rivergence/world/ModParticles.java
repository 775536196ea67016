/*
 * Holds a deferred particle-type register in the rivergence namespace with two simple types, mist
 * and spray. REG must be registered on the mod event bus before MIST and SPRAY resolve.
 */
package com.ralveza.rivergence.world;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mod-owned particle types: MIST and SPRAY. */
public final class ModParticles {
    private ModParticles() {}

    public static final DeferredRegister<ParticleType<?>> REG =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES,
                    "rivergence");

    public static final RegistryObject<SimpleParticleType> MIST =
            REG.register("mist", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SPRAY =
            REG.register("spray", () -> new SimpleParticleType(false));
}
