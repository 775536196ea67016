/* Stand-in host: not Minecraft's code. A chat piece that can be styled and added to. The stand-in
 * has no language files: a translation key reads as its last part in words, "gui.done" as "Done". */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    @Override
    public String contents() {
        if (!translatable) return text;
        String last = text.substring(text.lastIndexOf('.') + 1).replace('_', ' ');
        return last.isEmpty() ? text : Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }
    public MutableComponent m_130938_(UnaryOperator<Style> f) {
        style = f.apply(style);
        return this;
    }
    public MutableComponent m_130940_(ChatFormatting f) { return m_130938_(s -> s.m_131140_(f)); }

    @Override public String toString() { return getString(); }
}
