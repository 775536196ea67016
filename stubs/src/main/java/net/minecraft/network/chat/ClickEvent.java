/* Stand-in host: not Minecraft's code. What clicking a piece of chat does. */
package net.minecraft.network.chat;

import java.util.Locale;

public record ClickEvent(Action action, String value) {
    public enum Action {
        OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }
}
