/* Stand-in host: not Minecraft's code. Structure tags. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Only village here; Minecraft defines many more.
 */
public final class StructureTags {
    private StructureTags() {}

    public static final TagKey<Structure> f_215889_ = TagKey.create(Registries.STRUCTURE, new ResourceLocation("village"));
}
