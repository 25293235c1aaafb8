// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block;

import java.util.Optional;

import org.spongepowered.api.world.server.ServerLocation;

/** A block as it was or will be at one place. */
public interface BlockSnapshot {

    BlockState state();

    Optional<ServerLocation> location();

    record At(BlockState state, ServerLocation at) implements BlockSnapshot {
        @Override public Optional<ServerLocation> location() { return Optional.ofNullable(at); }
    }
}
