/* Stand-in host: not Minecraft's code. Block tags. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * A handful of block tag keys, far fewer than Minecraft's BlockTags defines.
 */
public final class BlockTags {
    private BlockTags() {}

    private static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, new ResourceLocation(name)); }

    public static final TagKey<Block> f_13029_ = create("sand");
    public static final TagKey<Block> f_13035_ = create("leaves");
    public static final TagKey<Block> f_13041_ = create("flowers");
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    public static final TagKey<Block> f_13106_ = create("logs");
    public static final TagKey<Block> f_144274_ = create("dirt");
    public static final TagKey<Block> f_198156_ = create("terracotta");
}
