// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block.transaction;

/** The kind of a block change. */
public interface Operation {}
