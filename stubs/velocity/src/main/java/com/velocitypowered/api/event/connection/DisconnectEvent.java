// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

/** Fired when a player leaves the proxy, by quitting or by being disconnected. */
public final class DisconnectEvent {
    private final Player player;

    public DisconnectEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
