// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.plugin;

import java.util.Collection;
import java.util.Optional;

import org.spongepowered.plugin.PluginContainer;

public interface PluginManager {
    Optional<PluginContainer> plugin(String id);
    Collection<PluginContainer> plugins();
}
