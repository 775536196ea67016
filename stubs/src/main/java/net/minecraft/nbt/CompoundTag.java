/* Stand-in host: not Minecraft's code. Saved entity data; the stand-in saves none. */
package net.minecraft.nbt;

public class CompoundTag {}
