// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api;

import org.spongepowered.api.scheduler.Scheduler;

public interface Engine {
    Scheduler scheduler();
}
