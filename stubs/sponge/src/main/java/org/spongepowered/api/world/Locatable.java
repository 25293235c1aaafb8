// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world;

import org.spongepowered.api.world.server.ServerLocation;
import org.spongepowered.math.vector.Vector3i;

public interface Locatable {

    ServerLocation serverLocation();

    default Vector3i blockPosition() { return serverLocation().blockPosition(); }
}
