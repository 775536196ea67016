/* Stand-in host: not Minecraft's code. What the camera is in, for fog. */
package net.minecraft.world.level.material;

public enum FogType { LAVA, WATER, POWDER_SNOW, NONE }
