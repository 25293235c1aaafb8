/*
 * Loads a throttle_scans_on_lag flag (default true) and requires the Divinity plugin to be loaded.
 * It exposes the flag through throttleScansOnLag for callers that react to lag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for Divinity.
 */
public final class DivinityIntegration extends AbstractIntegration {

    public static final String ID = "divinity";

    /** Whether to throttle Divinity scans during TPS drops. */
    private volatile boolean throttleScansOnLag;

    public DivinityIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Divinity";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read ahead of the presence check, so a failed enable still leaves the new config value
        // in place.
        this.throttleScansOnLag = getConfig().getBoolean("throttle_scans_on_lag", true);
        final Plugin target =
                plugin.getServer().getPluginManager().getPlugin("Divinity");
        if (target == null) {
            throw new Exception("Divinity plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }

    /**
     * Reports false until onEnable has run, because the field's own default is false. onDisable
     * leaves the value unchanged.
     */
    public boolean throttleScansOnLag() {
        return this.throttleScansOnLag;
    }
}
