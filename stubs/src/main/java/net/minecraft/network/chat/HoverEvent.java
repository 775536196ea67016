/* Stand-in host: not Minecraft's code. What hovering over a piece of chat shows. */
package net.minecraft.network.chat;

public final class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        public static final Action<Component> SHOW_TEXT = f_130831_;

        private final String name;

        private Action(String name) { this.name = name; }

        public String getName() { return name; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }
    /**
     * Minecraft's getValue(Action) returns null for a mismatched action; this checks nothing.
     */
    public Object getValue() { return value; }
}
