// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command.parameter;

import org.spongepowered.api.command.CommandCause;

public interface CommandContext {
    CommandCause cause();
    <T> T requireOne(Parameter.Value<T> parameter);
}
