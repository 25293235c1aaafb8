// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public interface Plugin extends TabExecutor {
    String getName();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    FileConfiguration getConfig();
    InputStream getResource(String filename);
    void saveConfig();
    void saveDefaultConfig();
    void saveResource(String resourcePath, boolean replace);
    void reloadConfig();
    Server getServer();
    Logger getLogger();
    boolean isEnabled();
    void onLoad();
    void onEnable();
    void onDisable();
}
