/* Stand-in host: not Minecraft's code. A sprite on the particle atlas. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name, int width, int height) {}
