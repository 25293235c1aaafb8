// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The server console: holds every permission, prints what it is sent as [CONSOLE]. */
public final class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final Server server;
    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(BaseComponent component) { CraftConsoleCommandSender.this.sendMessage(component.toLegacyText()); }
        @Override public void sendMessage(BaseComponent... components) { CraftConsoleCommandSender.this.sendMessage(BaseComponent.toLegacyText(components)); }
    };

    CraftConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) { HostOutput.print("CONSOLE", message); }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return server; }
    /**
     * Every node answers true here; in Bukkit the console goes through the permission defaults, so
     * a node declared with default false is denied.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
    @Override public Spigot spigot() { return spigot; }
}
