/* Stand-in host: not Forge's code. An event bus. A lambda listener's event type can't be read off
 * the lambda, so it is learnt on first use: the lambda's own cast fails for other events, and that
 * failure (a ClassCastException raised in the bus's call) means "not this listener's type". */
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Here post always returns false, where Forge's returns whether a cancellable event was cancelled;
 * listeners also run in the order added, with no priorities, and a cancel skips none of them.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final Consumer<Event> call;
        final String name;
        /** The event type, when known; learnt types of a lambda listener. */
        volatile Class<?> type;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Consumer<Event> call, Class<?> type, String name) {
            this.call = call;
            this.type = type;
            this.name = name;
        }
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener((Consumer<Event>) listener, null, listener.getClass().getName()));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            m.setAccessible(true);
            Object self = statics ? null : target;
            listeners.add(new Listener(e -> {
                try {
                    m.invoke(self, e);
                } catch (ReflectiveOperationException ex) {
                    Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                    if (cause instanceof RuntimeException r) throw r;
                    if (cause instanceof Error err) throw err;
                    throw new RuntimeException(cause);
                }
            }, m.getParameterTypes()[0], cls.getName() + "." + m.getName()));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
                continue;
            }
            Boolean known = l.accepts.get(event.getClass());
            if (Boolean.FALSE.equals(known)) continue;
            try {
                l.call.accept(event);
                l.accepts.put(event.getClass(), true);
            } catch (ClassCastException e) {
                StackTraceElement[] st = e.getStackTrace();
                if (known == null && st.length > 0 && st[0].getClassName().equals(EventBus.class.getName())) {
                    l.accepts.put(event.getClass(), false);
                } else {
                    throw e;
                }
            }
        }
        return false;
    }


    /** The names of the listeners (lambda or class.method). */
    public List<String> listenerNames() { return listeners.stream().map(l -> l.name).toList(); }

    @Override public String toString() { return "EventBus[" + name + "]"; }
}
