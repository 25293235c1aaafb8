// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.event;

public interface EventManager {
    /** The plugin must be a plug-in instance the proxy loaded. */
    void register(Object plugin, Object listener);

    void unregisterListeners(Object plugin);

    void unregisterListener(Object plugin, Object listener);
}
