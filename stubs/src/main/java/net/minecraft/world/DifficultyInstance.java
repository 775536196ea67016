/* Stand-in host: not Minecraft's code. How hard the game is at a place. */
package net.minecraft.world;

public class DifficultyInstance {}
