/* Stand-in host: not Minecraft's code. A value with a lower-case name, as used in JSON and block states. */
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();

}
