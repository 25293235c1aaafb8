// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    void kickPlayer(String message);
    void chat(String message);
    boolean performCommand(String command);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    boolean isFlying();
    int getPing();
    void hideEntity(Plugin plugin, Entity entity);
    void showEntity(Plugin plugin, Entity entity);
    boolean canSee(Entity entity);
    /** Paper. */
    int getViewDistance();
    /** Paper. */
    void setViewDistance(int distance);
    /** Paper. */
    int getSimulationDistance();
    /** Paper. */
    void setSimulationDistance(int distance);
    /** Paper. */
    void sendActionBar(String message);
    Spigot spigot();

    class Spigot extends org.bukkit.command.CommandSender.Spigot {}
}
