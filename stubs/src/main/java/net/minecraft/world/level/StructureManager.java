/* Stand-in host: not Minecraft's code. What the generation steps are handed to look up structures;
 * the stand-in's steps look nothing up through it. */
package net.minecraft.world.level;

public class StructureManager {}
