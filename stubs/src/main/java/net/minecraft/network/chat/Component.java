/* Stand-in host: not Minecraft's code. A piece of chat text: literal or translated, with a style
 * and following pieces. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The text of this piece alone. */
    String contents();
    Style getStyle();
    List<Component> getSiblings();

    /** The whole text, pieces joined. */
    default String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }
}
