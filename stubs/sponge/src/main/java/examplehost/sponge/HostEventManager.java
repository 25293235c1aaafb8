// Stand-in for the Sponge event manager (Sponge host): listeners by order, cancelled events go no further.
package examplehost.sponge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.spongepowered.api.event.Cancellable;
import org.spongepowered.api.event.Event;
import org.spongepowered.api.event.EventManager;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.plugin.PluginContainer;

final class HostEventManager implements EventManager {

    private record Handler(PluginContainer plugin, Object listener, Method method, Class<?> eventType,
                           Order order, long sequence) {}

    private final HostServer server;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final AtomicLong sequence = new AtomicLong();

    HostEventManager(HostServer server) { this.server = server; }

    @Override
    public void registerListeners(PluginContainer plugin, Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            Listener annotation = method.getAnnotation(Listener.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            Class<?> eventType = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(eventType)) continue;
            handlers.add(new Handler(plugin, listener, method, eventType, annotation.order(), sequence.incrementAndGet()));
        }
    }

    @Override
    public void unregisterListeners(Object listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    @Override
    public boolean post(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.eventType.isInstance(event))
                .sorted(Comparator.comparing(Handler::order).thenComparingLong(Handler::sequence))
                .toList();
        for (Handler handler : matching) {
            if (event instanceof Cancellable cancellable && cancellable.isCancelled()) break;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.print("log", "SEVERE: could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.metadata().id() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                server.print("log", "SEVERE: listener " + handler.method + " is not accessible");
            }
        }
        return event instanceof Cancellable cancellable && cancellable.isCancelled();
    }
}
