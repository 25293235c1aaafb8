// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api;

import java.nio.file.Path;

import org.spongepowered.api.event.EventManager;
import org.spongepowered.api.plugin.PluginManager;

public interface Game {
    Path gameDirectory();
    Server server();
    EventManager eventManager();
    PluginManager pluginManager();
}
