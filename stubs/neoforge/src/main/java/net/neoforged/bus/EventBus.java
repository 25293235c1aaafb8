// Stand-in for NeoForge (not the real loader).
package net.neoforged.bus;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Delivers each posted event to the listeners for its type, highest priority first, skipping the
 * rest once it is cancelled.
 */
public class EventBus implements IEventBus {

    private record Listener(Object owner, Class<?> type, EventPriority priority, Consumer<Event> call, Set<Class<?>> refused) {}

    private final List<Listener> listeners = new ArrayList<>();

    /**
     * The event type of a lambda listener is not known up front: an event of another type makes its
     * cast fail at the lambda's first instruction, so that type is refused for it from then on.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(listener, null, EventPriority.NORMAL, (Consumer<Event>) listener, new HashSet<>()));
    }

    @Override
    public synchronized void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || m.getParameterCount() != 1) continue;
            // Listener objects are often private nested classes; the real bus reaches them too.
            m.setAccessible(true);
            listeners.add(new Listener(target, m.getParameterTypes()[0], sub.priority(), event -> {
                try {
                    m.invoke(target, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }, new HashSet<>()));
        }
    }

    @Override
    public synchronized void unregister(Object target) { listeners.removeIf(l -> l.owner() == target); }

    /** Drops every listener, as a fresh game start has none. */
    public synchronized void clear() { listeners.clear(); }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(listeners); }
        snapshot.sort(Comparator.comparing(Listener::priority));
        for (Listener l : snapshot) {
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (l.type() != null ? !l.type().isInstance(event) : l.refused().contains(event.getClass())) continue;
            try {
                l.call().accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (l.type() == null && trace.length > 0 && trace[0].getClassName().equals(EventBus.class.getName())) {
                    l.refused().add(event.getClass());
                } else {
                    throw e;
                }
            }
        }
        return event;
    }
}
