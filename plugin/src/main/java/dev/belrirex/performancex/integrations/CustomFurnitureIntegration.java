/*
 * Reads one entity-exclusion flag from this integration's config and confirms that a plugin named
 * CustomFurniture is loaded. Enabling throws if that plugin is absent, and the cached flag is
 * served by a getter.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomFurnitureIntegration extends AbstractIntegration {

    public static final String ID = "customfurniture";

    /**
     * Volatile so the value written during enable is visible to other threads that read the
     * getter. It is false until enable runs, and the config read defaults to true.
     */
    private volatile boolean excludeFurnitureEntities;

    public CustomFurnitureIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomFurniture"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, so the flag keeps its config value even when enabling
        // throws.
        excludeFurnitureEntities = getConfig().getBoolean("exclude_furniture_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CustomFurniture");
        if (target == null) throw new Exception("CustomFurniture plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean excludeFurnitureEntities() { return excludeFurnitureEntities; }
}
