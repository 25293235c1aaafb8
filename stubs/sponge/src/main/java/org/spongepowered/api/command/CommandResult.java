// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command;

public interface CommandResult {

    boolean isSuccess();

    static CommandResult success() { return () -> true; }
}
