/*
 * Hooks RandomState construction to attach a Planner and a carved NoiseRouter, both exposed
 * through RiverAccess so other mixins can cast a RandomState and reach them. Both are built only
 * when the config is enabled and the noise settings pass the sea-level and floor check. The carved
 * router copies every component of the original router and wraps only the twelfth in CarveDensity.
 * When nothing was built, the planner stays null and the router falls back to the original.
 */
package com.ralveza.rivergence.mixin;

import com.ralveza.rivergence.RivergenceConfig;
import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.world.CarveDensity;
import com.ralveza.rivergence.world.RiverAccess;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code RandomState} is built from the noise settings and the seed together, which is
 * what lets us build the planner here, along with a router whose final density is carved.
 */
@Mixin(RandomState.class)
public abstract class RandomStateMixin implements RiverAccess {

    /**
     * The original router is never replaced; it is both the source of the copy and the fallback.
     */
    @Shadow @Final private NoiseRouter f_224548_;

    /**
     * Null when disabled or when the settings fail the check; StructureMixin and
     * StructureStartsAccess test for null before use.
     */
    @Unique private Planner rivergence$planner;
    /**
     * Set only together with the planner, so both are null or both are present.
     */
    @Unique private NoiseRouter rivergence$carved;

    /**
     * TAIL means the shadowed router field is already assigned when this runs.
     */
    @Inject(method = "<init>",
            at = @At("TAIL"))
    private void rivergence$plan(NoiseGeneratorSettings settings,
                                 HolderGetter<NormalNoise.NoiseParameters> noises,
                                 long seed, CallbackInfo ci) {
        // Returning here leaves both fields null, so rivergence$router() hands back the original
        // router.
        if (!RivergenceConfig.enabled()) return;

        // Only settings with sea level 63 and a floor at or below zero get a planner.
        if (settings.f_64444_() != 63 || settings.f_64439_().f_158688_() > 0) return;

        int minY = settings.f_64439_().f_158688_();
        // The top is the floor plus the second settings value; for example, -64 and 384 give 320.
        int maxY = minY + settings.f_64439_().f_64508_();
        // The planner keeps this RandomState, whose own router stays the uncarved one.
        this.rivergence$planner = new Planner((RandomState) (Object) this, minY, maxY);
        this.rivergence$planner.useSeed(seed);

        NoiseRouter r = this.f_224548_;
        // All fifteen components are passed in the constructor's order; only the twelfth is
        // wrapped.
        this.rivergence$carved = new NoiseRouter(
                r.f_209378_(), r.f_209379_(), r.f_209380_(), r.f_209381_(),
                r.f_209384_(), r.f_224392_(), r.f_209386_(), r.f_209387_(),
                r.f_209388_(), r.f_209389_(), r.f_209390_(),
                new CarveDensity(r.f_209391_(), this.rivergence$planner, false),
                r.f_209392_(), r.f_209393_(), r.f_209394_());
    }

    @Override
    public Planner rivergence$planner() {
        // May be null; callers must check.
        return this.rivergence$planner;
    }

    @Override
    public NoiseRouter rivergence$router() {
        return this.rivergence$carved != null ? this.rivergence$carved : this.f_224548_;
    }
}
