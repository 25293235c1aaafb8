// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event.lifecycle;

import org.spongepowered.api.event.Event;
import org.spongepowered.plugin.PluginContainer;

public interface RegisterCommandEvent<C> extends Event {
    void register(PluginContainer container, C command, String alias, String... aliases);
}
