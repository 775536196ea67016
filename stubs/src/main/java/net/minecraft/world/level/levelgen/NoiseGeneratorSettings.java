/* Stand-in host: not Minecraft's code. How a noise generator shapes a world: its height range, sea
 * level and default blocks. */
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(NoiseSettings f_64439_, BlockState defaultBlock, BlockState defaultFluid, int f_64444_) {

    public static NoiseGeneratorSettings overworld() {
        return new NoiseGeneratorSettings(new NoiseSettings(-64, 384), Blocks.f_50069_.m_49966_(), Blocks.f_49990_.m_49966_(), 63);
    }
}
