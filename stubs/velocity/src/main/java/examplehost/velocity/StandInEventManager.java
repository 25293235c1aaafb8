// Stand-in for the Velocity proxy (not the real product): its event bus.
package examplehost.velocity;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Delivers each event to the @Subscribe methods taking its type, from PostOrder.FIRST to LAST. */
final class StandInEventManager implements EventManager {

    private record Handler(Object plugin, Object listener, Method method, PostOrder order) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Set<Object> plugins;
    private final Consumer<String> out;

    StandInEventManager(Set<Object> plugins, Consumer<String> out) {
        this.plugins = plugins;
        this.out     = out;
    }

    private void requireContainer(Object plugin) {
        if (!plugins.contains(plugin)) {
            throw new IllegalArgumentException("Specified plugin " + plugin + " does not have a container.");
        }
    }

    @Override
    public void register(Object plugin, Object listener) {
        requireContainer(plugin);
        for (Method method : listener.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            // Only one-parameter methods are kept; Velocity also accepts subscribers that take a
            // Continuation as a second parameter.
            if (subscribe != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, subscribe.order()));
            }
        }
    }

    @Override
    public void unregisterListeners(Object plugin) {
        requireContainer(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    @Override
    public void unregisterListener(Object plugin, Object listener) {
        requireContainer(plugin);
        handlers.removeIf(h -> h.plugin() == plugin && h.listener() == listener);
    }

    /** Runs the listeners in order and returns the event with the outcome they left on it. */
    <E> E fire(E event) {
        // Runs the handlers synchronously on the calling thread and returns the event itself,
        // whereas Velocity's own fire returns a CompletableFuture completed after asynchronous
        // dispatch.
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0].isInstance(event)) matching.add(h);
        }
        matching.sort(Comparator.comparing(Handler::order));
        for (Handler h : matching) {
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                out.accept("[host] " + h.listener().getClass().getSimpleName() + " failed on "
                    + event.getClass().getSimpleName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                out.accept("[host] cannot call " + h.method() + ": " + e.getMessage());
            }
        }
        return event;
    }
}
