/* Stand-in host: not Minecraft's code. A density over block positions: above 0 is solid. */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

public interface DensityFunction {
    double m_207386_(FunctionContext ctx);
    void m_207362_(double[] out, ContextProvider provider);
    DensityFunction m_207456_(Visitor visitor);
    double m_207402_();
    double m_207401_();
    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();

    default double compute(FunctionContext ctx) { return m_207386_(ctx); }

    /**
     * Minecraft's function context also offers a blender through a default method, which this one
     * does not have.
     */
    interface FunctionContext {
        int m_207115_();
        int m_207114_();
        int m_207113_();

    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
        @Override public int m_207115_() { return blockX; }
        @Override public int m_207114_() { return blockY; }
        @Override public int m_207113_() { return blockZ; }
    }

    interface ContextProvider {
        FunctionContext forIndex(int index);

        /** Fills the array point by point from the function. */
        void m_207207_(double[] out, DensityFunction f);
    }

    interface Visitor {
        DensityFunction m_214017_(DensityFunction f);
    }
}
