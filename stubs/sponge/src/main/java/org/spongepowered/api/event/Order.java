// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event;

/** Listener call order, first to last. */
public enum Order {
    FIRST, EARLY, DEFAULT, LATE, LAST
}
