/* Stand-in host: not Minecraft's code. The style of a piece of chat: colour and events. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style m_131140_(ChatFormatting c) { return new Style(c, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent e) { return new Style(color, e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(color, clickEvent, e); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
