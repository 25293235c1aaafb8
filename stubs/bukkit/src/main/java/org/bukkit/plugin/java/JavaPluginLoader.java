// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

import java.io.File;

/** Creates plug-in main classes, handing each its description, data folder and jar (as the real loader's class loader does). */
public final class JavaPluginLoader {
    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private JavaPluginLoader() {}

    public static JavaPlugin create(Class<?> mainClass, Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) throws ReflectiveOperationException {
        PENDING.set(new Object[] {server, description, dataFolder, file, classLoader});
        try {
            return (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) { plugin.setEnabled(enabled); }
}
