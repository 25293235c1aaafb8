// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.scheduler;

import org.spongepowered.api.util.Ticks;
import org.spongepowered.plugin.PluginContainer;

/**
 * A plain record of delay, interval, work and plug-in, made by a builder that throws when work or
 * plug-in is unset.
 */
public interface Task {

    Ticks delay();
    /** Zero for a task that runs once. */
    Ticks interval();
    Runnable execution();
    PluginContainer plugin();

    static Builder builder() { return new Builder(); }

    final class Builder {
        private Runnable execution;
        private Ticks delay = Ticks.of(0);
        private Ticks interval = Ticks.of(0);
        private PluginContainer plugin;

        public Builder execute(Runnable execution) { this.execution = execution; return this; }
        public Builder delay(Ticks delay) { this.delay = delay; return this; }
        public Builder interval(Ticks interval) { this.interval = interval; return this; }
        public Builder plugin(PluginContainer plugin) { this.plugin = plugin; return this; }

        public Task build() {
            if (execution == null || plugin == null) throw new IllegalStateException("a task needs an execution and a plugin");
            return new Built(delay, interval, execution, plugin);
        }
    }

    record Built(Ticks delay, Ticks interval, Runnable execution, PluginContainer plugin) implements Task {}
}
