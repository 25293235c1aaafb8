// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world.server;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.math.vector.Vector3d;
import org.spongepowered.math.vector.Vector3i;

/**
 * A world key plus an exact position; block coordinates are the position floored.
 */
public interface ServerLocation {

    ResourceKey worldKey();
    Vector3d position();

    default Vector3i blockPosition() { return position().floor().toInt(); }
    default int blockX() { return position().floorX(); }
    default int blockY() { return position().floorY(); }
    default int blockZ() { return position().floorZ(); }

    static ServerLocation of(ResourceKey worldKey, Vector3d position) { return new At(worldKey, position); }

    record At(ResourceKey worldKey, Vector3d position) implements ServerLocation {}
}
