/* Stand-in host: not Minecraft's code. A world's height range. */
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int f_158688_, int f_64508_) {
}
