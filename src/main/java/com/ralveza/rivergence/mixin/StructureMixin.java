package com.ralveza.rivergence.mixin;

import com.ralveza.rivergence.RivergenceConfig;
import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.world.CarveDensity;
import com.ralveza.rivergence.world.RiverAccess;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <p>Keeps surface structures out of the water. This is a configurable validity check:
 * the planner is asked around the start position, and the structure is dropped when the
 * ground there is wet (not a canal or paddy) and the start is above the water level less
 * twelve blocks.
 */
@Mixin(Structure.class)
public abstract class StructureMixin {

    @Inject(method = "findValidGenerationPoint",
            at = @At("RETURN"),
            cancellable = true)
    private void rivergence$offTheWater(Structure.GenerationContext ctx,
                                        CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        // Only a start that was found is checked. An empty result is passed through untouched.
        Optional<Structure.GenerationStub> stub = cir.getReturnValue();
        if (stub.isEmpty()) return;
        if (!RivergenceConfig.structuresAvoidWater()) return;

        Structure self = (Structure) (Object) this;
        if (self.m_226619_() != GenerationStep.Decoration.SURFACE_STRUCTURES) return;

        Planner p = ((RiverAccess) ctx.f_226624_()).rivergence$planner();
        if (p == null) return;

        BlockPos pos = stub.get().f_226669_();

        // Jigsaw structures spread further from their start, so check a wider circle.
        int r = self instanceof JigsawStructure ? 40 : 16;

        // Ask the planner the same way the current structure-start phase does.
        boolean wait = CarveDensity.STARTING.get();

        Planner.Column c = new Planner.Column();
        // Samples every fourth block in the square and keeps the points inside the circle. For r =
        // 16 that is 49 of the 81 grid points.
        for (int dx = -r; dx <= r; dx += 4) {
            for (int dz = -r; dz <= r; dz += 4) {
                if (dx * dx + dz * dz > r * r) continue;
                // The same Column is reused and overwritten on each call.
                p.column(pos.m_123341_() + dx, pos.m_123343_() + dz, c, wait);
                // No plan for this column; leave the structure as it is.
                if (c.plan == null) return;
                // A start at or below the water level less twelve is kept. For water at 62, y 50
                // stays and y 51 is dropped.
                if (!c.wet() || c.canal || c.paddy || pos.m_123342_() <= c.water - 12) continue;
                // The first wet point cancels the start, and the remaining points are not asked.
                cir.setReturnValue(Optional.empty());
                return;
            }
        }
    }
}
