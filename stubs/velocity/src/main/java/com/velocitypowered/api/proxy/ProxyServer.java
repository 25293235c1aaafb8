// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Collection;

import net.kyori.adventure.text.Component;

public interface ProxyServer {
    Scheduler getScheduler();

    CommandManager getCommandManager();

    EventManager getEventManager();

    Collection<Player> getAllPlayers();

    Collection<RegisteredServer> getAllServers();

    /** Disconnects everyone with the reason and stops the proxy. */
    void shutdown(Component reason);
}
