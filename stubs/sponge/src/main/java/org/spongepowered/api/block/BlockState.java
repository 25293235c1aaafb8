// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block;

public interface BlockState {

    BlockType type();

    record Of(BlockType type) implements BlockState {}
}
