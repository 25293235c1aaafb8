// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command;

import net.kyori.adventure.text.Component;

/** Who runs a command: the console or a player. */
public interface CommandCause {
    void sendMessage(Component message);
    boolean hasPermission(String permission);
}
