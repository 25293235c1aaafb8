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
import java.util.logging.Logger;

/**
 * Declares only part of Bukkit's Server interface, along with Paper's getTPS and
 * getAverageTickTime, so code calling a real method left out here, such as getPort, does not
 * compile against this stub.
 */
public interface Server {
    String getName();
    String getVersion();
    String getBukkitVersion();
    String getMinecraftVersion();
    Logger getLogger();
    List<World> getWorlds();
    World getWorld(String name);
    World getWorld(UUID uid);
    Entity getEntity(UUID uuid);
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ServicesManager getServicesManager();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    int broadcastMessage(String message);
    boolean isPrimaryThread();
    int getViewDistance();
    int getSimulationDistance();
    boolean getOnlineMode();
    int getMaxPlayers();
    void shutdown();
    java.io.File getUpdateFolderFile();
    double[] getTPS();
    double getAverageTickTime();
    /** Stand-in hook behind Bukkit.get*Scheduler() (Folia); throws when Folia is absent. */
    Object foliaScheduler(String kind);
}
