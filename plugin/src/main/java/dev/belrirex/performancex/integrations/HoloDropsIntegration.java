/*
 * Reads whether holodrop entities should be excluded and confirms that the HoloDrops plugin is
 * loaded; the flag is exposed through a getter.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HoloDropsIntegration extends AbstractIntegration {
    public static final String ID = "holodrops";

    /**
     * Stays false until onEnable runs; the config read there defaults to true, so an enabled
     * integration with no setting reports true.
     */
    private volatile boolean excludeHolodropEntities = false;

    public HoloDropsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override
    public String pluginName() { return "HoloDrops"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is set even when enabling then throws.
        excludeHolodropEntities = getConfig().getBoolean("exclude_holodrop_entities", true);
        Plugin p = plugin.getServer().getPluginManager().getPlugin("HoloDrops");
        if (p == null) throw new Exception("HoloDrops plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean excludeHolodropEntities() { return excludeHolodropEntities; }
}
