/* Stand-in host: not Minecraft's code. The steps features are placed in, in order. */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration implements StringRepresentable {
        RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS,
        UNDERGROUND_ORES, UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION;

        /** Read and written by lower-case name, as in "fluid_springs". */
        public static final Codec<Decoration> f_224188_ = Codec.STRING.comapFlatMap(s -> {
            for (Decoration d : values()) if (d.m_7912_().equals(s)) return DataResult.success(d);
            return DataResult.error(() -> "Unknown generation step: " + s);
        }, Decoration::m_7912_);
        public static final Codec<Decoration> CODEC = f_224188_;

        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }
}
