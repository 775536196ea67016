/* Stand-in host: not Minecraft's code. The colour a block shows on maps. */
package net.minecraft.world.level.material;

/**
 * Colours here have no id and a public constructor, unlike Minecraft's MapColor, which keeps a
 * fixed table of ids and a private constructor.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor TERRACOTTA = new MapColor(0xD87F33);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor GLOW = new MapColor(0xFFFCF5);
    public static final MapColor FLOWER = new MapColor(0xF0C040);

    public final int f_283871_;

    public MapColor(int col) { this.f_283871_ = col; }
}
