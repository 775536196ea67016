/* Stand-in host: not Minecraft's code. A shader, by name and the vertex format it takes. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public record ShaderInstance(String name, VertexFormat format) {}
