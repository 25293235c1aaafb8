/*
 * Holds one switch read from this integration's config and requires a loaded GoldenCrates plugin
 * when enabling. onDisable does nothing, so the switch keeps its last value afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GoldenCrates — exposes whether crate entities are protected during a roll.
public final class GoldenCratesIntegration extends AbstractIntegration {

    public static final String ID = "goldencrates";

    /**
     * Java's default false applies until onEnable runs. volatile lets other threads see a value
     * read on a later enable.
     */
    private volatile boolean protectCrateEntitiesDuringRoll;

    public GoldenCratesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GoldenCrates"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Assigned before the presence check, so the new value sticks even if the plugin is
        // missing and enabling then throws.
        this.protectCrateEntitiesDuringRoll = getConfig().getBoolean("protect_crate_entities_during_roll", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("GoldenCrates");
        if (target == null) throw new Exception("GoldenCrates plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }

    /**
     * Returns false before the first enable, and after that the configured value, which is true
     * when the key is absent.
     */
    public boolean isProtectCrateEntitiesDuringRoll() { return protectCrateEntitiesDuringRoll; }
}
