// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/** A player connected to the proxy. */
public interface Player extends CommandSource {
    UUID getUniqueId();

    InetSocketAddress getRemoteAddress();

    /** Last measured ping in milliseconds. */
    long getPing();

    void disconnect(Component reason);
}
