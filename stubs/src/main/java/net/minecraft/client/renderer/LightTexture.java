/* Stand-in host: not Minecraft's code. Packed light: sky level in bits 20 to 23, block level in bits 4 to 7. */
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109894_(int packed) { return packed >> 20 & 15; }
    public static int m_109883_(int packed) { return packed >> 4 & 15; }
    public static int pack(int block, int sky) { return sky << 20 | block << 4; }
}
