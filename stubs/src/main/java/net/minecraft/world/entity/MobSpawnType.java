/* Stand-in host: not Minecraft's code. Why a mob was spawned. */
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, COMMAND, SPAWN_EGG, EVENT }
