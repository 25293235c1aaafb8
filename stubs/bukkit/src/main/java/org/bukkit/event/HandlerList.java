// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The registered listeners of the server; one list for all event types, each entry filtered by its event class. */
public class HandlerList {
    private static final List<RegisteredListener> ALL = new CopyOnWriteArrayList<>();

    public static void register(RegisteredListener listener) { ALL.add(listener); }

    public static void unregisterAll(Listener listener) { ALL.removeIf(r -> r.getListener() == listener); }

    public static void unregisterAll(Plugin plugin) { ALL.removeIf(r -> r.getPlugin() == plugin); }

    public static void unregisterAll() { ALL.clear(); }

    /** Listeners for the given event, in priority order (registration order within a priority). */
    public static List<RegisteredListener> handlersFor(Event event) {
        List<RegisteredListener> out = new ArrayList<>();
        for (RegisteredListener r : ALL) if (r.getEventClass().isInstance(event)) out.add(r);
        out.sort(Comparator.comparing(RegisteredListener::getPriority));
        return out;
    }

    public static List<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        List<RegisteredListener> out = new ArrayList<>();
        for (RegisteredListener r : ALL) if (r.getPlugin() == plugin) out.add(r);
        return out;
    }
}
