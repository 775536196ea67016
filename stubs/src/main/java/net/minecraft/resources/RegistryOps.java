/* Stand-in host: not Minecraft's code. JSON ops that can also look registry entries up, for codecs
 * that name entries by id. */
package net.minecraft.resources;

import com.mojang.serialization.JsonOps;

import net.minecraft.core.RegistryAccess;

public class RegistryOps extends JsonOps {
    private final RegistryAccess registries;

    public RegistryOps(RegistryAccess registries) { this.registries = registries; }

    public RegistryAccess registries() { return registries; }
}
