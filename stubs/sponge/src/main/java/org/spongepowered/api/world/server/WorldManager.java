// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world.server;

import java.util.Collection;

public interface WorldManager {
    Collection<ServerWorld> worlds();
}
