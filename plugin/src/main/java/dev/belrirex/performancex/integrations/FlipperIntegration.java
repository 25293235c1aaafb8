package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Exposes whether Flipper's display entities should be excluded from entity handling.
 */
public final class FlipperIntegration extends AbstractIntegration {
    public static final String ID = "flipper";
    /**
     * Volatile so readers on other threads see the value written in onEnable; it stays false until
     * the first enable.
     */
    private volatile boolean excludeFlipperDisplayEntities;

    public FlipperIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Flipper"; }
    @Override public String id() { return ID; }

    public boolean excludeFlipperDisplayEntities() { return excludeFlipperDisplayEntities; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is updated even when enabling then fails.
        excludeFlipperDisplayEntities = getConfig().getBoolean("exclude_flipper_display_entities", true);
        Plugin flipper = plugin.getServer().getPluginManager().getPlugin("Flipper");
        if (flipper == null) throw new Exception("Flipper plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
