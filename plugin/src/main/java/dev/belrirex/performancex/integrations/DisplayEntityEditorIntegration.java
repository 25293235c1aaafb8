/*
 * Reads one protect_display_entities flag from this integration's config, then requires the
 * DisplayEntityEditor plugin to be loaded. Other modules read the flag through
 * protectDisplayEntities to decide whether sweeps skip that plugin's entities.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Exposes whether DisplayEntityEditor entities should be protected from sweeps.
 */
public final class DisplayEntityEditorIntegration extends AbstractIntegration {

    public static final String ID = "displayentityeditor";

    /** Whether DisplayEntityEditor entities should be excluded from sweeps. */
    private volatile boolean protectDisplayEntities;

    public DisplayEntityEditorIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DisplayEntityEditor";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is stored before the presence check, so it holds the config value (default
        // true) even when enabling then fails.
        this.protectDisplayEntities = getConfig().getBoolean("protect_display_entities", true);
        final Plugin target =
                plugin.getServer().getPluginManager().getPlugin("DisplayEntityEditor");
        if (target == null) {
            throw new Exception("DisplayEntityEditor plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }

    /**
     * Returns false before the first enable, because the field starts false. onDisable does not
     * reset it, so the last loaded value stays visible.
     */
    public boolean protectDisplayEntities() {
        return this.protectDisplayEntities;
    }
}
