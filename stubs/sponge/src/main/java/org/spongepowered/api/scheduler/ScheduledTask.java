// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.scheduler;

public interface ScheduledTask {
    /** True if this call stopped the task. */
    boolean cancel();
    boolean isCancelled();
}
