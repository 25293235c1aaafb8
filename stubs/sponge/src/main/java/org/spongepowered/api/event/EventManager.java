// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event;

import org.spongepowered.plugin.PluginContainer;

public interface EventManager {
    /** Registers every {@link Listener} method of the object for the plug-in. */
    void registerListeners(PluginContainer plugin, Object listener);
    void unregisterListeners(Object listener);
    /** Calls the listeners by order; true if the event ended cancelled. */
    boolean post(Event event);
}
