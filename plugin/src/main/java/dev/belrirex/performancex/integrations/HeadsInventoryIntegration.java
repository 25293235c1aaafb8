/*
 * Holds a single config flag saying whether HeadsInventory head items should be excluded. During
 * enable it also confirms that a plugin named HeadsInventory is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with HeadsInventory.
 *
 * Exposes whether HeadsInventory head items should be excluded.
 */
public final class HeadsInventoryIntegration extends AbstractIntegration {

    public static final String ID = "headsinventory";

    private volatile boolean excludeHeadItems = true;

    public HeadsInventoryIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HeadsInventory"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag keeps its config value (default true) even
        // if onEnable then throws. Volatile makes the value visible to other threads.
        this.excludeHeadItems = getConfig().getBoolean("exclude_head_items", true);

        final Plugin target = plugin.getServer()
                .getPluginManager().getPlugin("HeadsInventory");
        if (target == null) throw new Exception("HeadsInventory plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }

    /** Returns whether HeadsInventory head items should be excluded. */
    public boolean excludeHeadItems() { return excludeHeadItems; }
}
