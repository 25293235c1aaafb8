// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Delivers each posted event to the @SubscribeEvent methods for its type, highest priority first,
 * skipping the rest once it is cancelled.
 */
public class EventBus implements IEventBus {

    private record Listener(Object owner, Method method, EventPriority priority) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public synchronized void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || m.getParameterCount() != 1) continue;
            // Listener objects are often private nested classes; the real bus reaches them too.
            m.setAccessible(true);
            listeners.add(new Listener(target, m, sub.priority()));
        }
    }

    @Override
    public synchronized void unregister(Object target) { listeners.removeIf(l -> l.owner() == target); }

    /** Drops every listener, as a fresh game start has none. */
    public synchronized void clear() { listeners.clear(); }

    /** Returns true when the event was cancelled. */
    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(listeners); }
        snapshot.sort(Comparator.comparing(Listener::priority));
        for (Listener l : snapshot) {
            if (event.isCanceled()) break;
            if (!l.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                l.method().invoke(l.owner(), event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
