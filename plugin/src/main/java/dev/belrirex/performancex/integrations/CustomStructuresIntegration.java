/*
 * Reads a structure-protection flag, confirms that the CustomStructures plugin is loaded, and
 * resolves a handle to it. The handle comes first from a static getInstance accessor found by
 * reflection, and otherwise is the Bukkit plugin object. Disabling clears the handle, while the
 * flag stays readable through its getter.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomStructuresIntegration extends AbstractIntegration {

    public static final String ID = "customstructures";

    private Object customStructuresInstance;

    /**
     * Starts true so the getter answers true even before enable reads the config.
     */
    private volatile boolean protectStructureEntities = true;

    public CustomStructuresIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomStructures"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is updated even when enabling then throws.
        protectStructureEntities = getConfig().getBoolean("protect_structure_entities", true);

        Plugin csPlugin = plugin.getServer().getPluginManager().getPlugin("CustomStructures");
        if (csPlugin == null) {
            throw new Exception("CustomStructures plugin not found");
        }
        // Catching Throwable covers a missing class, a missing method and any error raised inside
        // getInstance. Once the plugin is found, reflection problems never stop enabling; they
        // only switch the handle to the plugin object.
        try {
            Class<?> csClass = Class.forName("com.ryandw11.structure.CustomStructures");
            customStructuresInstance = csClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            customStructuresInstance = csPlugin;
        }
        plugin.getLogger().info("[PerformanceX] CustomStructuresIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        customStructuresInstance = null;
        plugin.getLogger().info("[PerformanceX] CustomStructuresIntegration disabled.");
    }

    public boolean isProtectStructureEntities() { return protectStructureEntities; }
}
