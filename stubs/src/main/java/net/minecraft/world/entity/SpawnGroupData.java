/* Stand-in host: not Minecraft's code. Data shared by a group of mobs spawned together. */
package net.minecraft.world.entity;

public interface SpawnGroupData {}
