/* Stand-in host: not Forge's code. An event bus: listeners in, events out. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A listener for the event type its lambda or method takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A class's static, or an object's, {@code @SubscribeEvent} methods. */
    void register(Object target);

    /** Calls every listener of the event's type. */
    boolean post(Event event);
}
