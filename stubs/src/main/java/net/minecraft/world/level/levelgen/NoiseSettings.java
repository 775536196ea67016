/* Stand-in host: not Minecraft's code. A world's height range. */
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int f_158688_, int f_64508_) {
    public int minY() { return f_158688_; }
    public int height() { return f_64508_; }
}
