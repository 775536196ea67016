/* Stand-in host: not Minecraft's code. What kind of dimension a level is. */
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63856_, boolean f_63858_, boolean hasSkyLight, int minY, int height) {

    public static final DimensionType OVERWORLD = new DimensionType(false, true, true, -64, 384);
}
