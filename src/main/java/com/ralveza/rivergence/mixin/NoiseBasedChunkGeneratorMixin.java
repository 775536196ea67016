package com.ralveza.rivergence.mixin;

import com.ralveza.rivergence.world.CarveDensity;
import com.ralveza.rivergence.world.RiverAccess;

import java.util.OptionalInt;
import java.util.function.Predicate;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;

import org.apache.commons.lang3.mutable.MutableObject;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flags {@link CarveDensity#PEEK} for the duration of {@code iterateNoiseColumn}, so the
 * carved density knows it is being sampled for a single column, and hands the carved router
 * to the noise that fills chunks and answers {@code iterateNoiseColumn}.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorMixin {

    @Inject(method = "iterateNoiseColumn",
            at = @At("HEAD"))
    private void rivergence$peek(LevelHeightAccessor h, RandomState rs, int x, int z,
                                 MutableObject<NoiseColumn> col, Predicate<BlockState> stop,
                                 CallbackInfoReturnable<OptionalInt> cir) {
        // PEEK is cleared only by the RETURN hook below, and RETURN injections do not run when the
        // method throws.
        CarveDensity.PEEK.set(true);
    }

    /**
     * A RETURN injection is placed at every return point, so each way out of the method clears the
     * flag.
     */
    @Inject(method = "iterateNoiseColumn",
            at = @At("RETURN"))
    private void rivergence$done(LevelHeightAccessor h, RandomState rs, int x, int z,
                                 MutableObject<NoiseColumn> col, Predicate<BlockState> stop,
                                 CallbackInfoReturnable<OptionalInt> cir) {
        CarveDensity.PEEK.set(false);
    }

    /**
     * The noise reads the carved router in place of the random state's own, which stays the
     * original for the planner's height probe.
     */
    @Redirect(method = {"doFill", "iterateNoiseColumn"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/RandomState;m_224578_()Lnet/minecraft/world/level/levelgen/NoiseRouter;"))
    private NoiseRouter rivergence$carved(RandomState rs) {
        return ((RiverAccess) rs).rivergence$router();
    }
}
