// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.spongepowered.api.world.server.WorldManager;

public interface Server extends Engine {
    WorldManager worldManager();
    /** Every online player plus the console. */
    Audience broadcastAudience();
    void shutdown(Component kickMessage);
}
