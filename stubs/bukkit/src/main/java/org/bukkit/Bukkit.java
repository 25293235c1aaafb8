// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server newServer) {
        // Replacing a set server with null is allowed here, so the server can be cleared and set
        // again; Bukkit throws whenever a server is already set, even when the new value is null.
        if (server != null && newServer != null) throw new UnsupportedOperationException("Cannot redefine singleton Server");
        server = newServer;
    }

    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    /** Paper. */
    public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World getWorld(UUID uid) { return server.getWorld(uid); }
    public static Entity getEntity(UUID uuid) { return server.getEntity(uuid); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static int getViewDistance() { return server.getViewDistance(); }
    public static int getSimulationDistance() { return server.getSimulationDistance(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static int getMaxPlayers() { return server.getMaxPlayers(); }
    public static void shutdown() { server.shutdown(); }
    /** Paper. */
    public static double[] getTPS() { return server.getTPS(); }
    /** Paper. */
    public static double getAverageTickTime() { return server.getAverageTickTime(); }

    /** Folia: works only when the Folia classes are on the class path. */
    public static Object getGlobalRegionScheduler() { return server.foliaScheduler("GlobalRegionScheduler"); }
    /** Folia: works only when the Folia classes are on the class path. */
    public static Object getRegionScheduler() { return server.foliaScheduler("RegionScheduler"); }
    /** Folia: works only when the Folia classes are on the class path. */
    public static Object getAsyncScheduler() { return server.foliaScheduler("AsyncScheduler"); }
}
