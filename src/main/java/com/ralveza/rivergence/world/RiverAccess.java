package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;

import net.minecraft.world.level.levelgen.NoiseRouter;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by the random state: exposes the river planner
 * (null when none is available) and the noise router.
 */
public interface RiverAccess {
    /**
     * May return null; tick checks for this and spawns nothing.
     */
    @Nullable Planner rivergence$planner();
    NoiseRouter rivergence$router();
}
