/*
 * Exposes the protect_event_entities config switch (default true) to other code, and refuses to
 * enable when no plugin named HyperEvents is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HyperEventsIntegration extends AbstractIntegration {
    public static final String ID = "hyperevents";

    /**
     * volatile so the value written in onEnable is seen by threads calling protectEventEntities().
     */
    private volatile boolean protectEventEntities;

    public HyperEventsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "HyperEvents";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the field holds the configured value even if enabling
        // then fails.
        protectEventEntities = getConfig().getBoolean("protect_event_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("HyperEvents");
        if (target == null) {
            // Propagates out of onEnable, so enabling fails when the plugin is missing.
            throw new Exception("HyperEvents plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectEventEntities() {
        return protectEventEntities;
    }
}
