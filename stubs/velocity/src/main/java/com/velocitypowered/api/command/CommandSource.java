// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: the console or a player. */
public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
