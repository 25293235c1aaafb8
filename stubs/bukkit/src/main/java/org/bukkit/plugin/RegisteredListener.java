// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One listener method (or executor) registered for one event class. */
public class RegisteredListener {
    private final Listener listener;
    private final Class<? extends Event> eventClass;
    private final EventPriority priority;
    private final Plugin plugin;
    private final EventExecutor executor;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, Class<? extends Event> eventClass, EventExecutor executor, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener; this.eventClass = eventClass; this.executor = executor; this.priority = priority; this.plugin = plugin; this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() { return listener; }
    public Class<? extends Event> getEventClass() { return eventClass; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }
    public boolean isIgnoringCancelled() { return ignoreCancelled; }

    public void callEvent(Event event) throws EventException {
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled() && ignoreCancelled) return;
        executor.execute(listener, event);
    }
}
