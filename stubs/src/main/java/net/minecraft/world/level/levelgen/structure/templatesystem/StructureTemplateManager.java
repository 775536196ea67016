/* Stand-in host: not Minecraft's code. Where structure templates would be loaded from: the stand-in
 * has none. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {}
