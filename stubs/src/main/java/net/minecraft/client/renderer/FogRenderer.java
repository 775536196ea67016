/* Stand-in host: not Minecraft's code. The kinds of fog a frame sets up. */
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}
