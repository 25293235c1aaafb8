/*
 * Requires GeneBank to be registered when this integration enables, and throws otherwise. It
 * caches the protect_breeding_entities setting, which callers read through
 * protectBreedingEntities(). Nothing is held that onDisable must release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detection-only integration for GeneBank.
 * <p>
 * Exposes the {@code protect_breeding_entities} toggle.
 * </p>
 */
public final class GeneBankIntegration extends AbstractIntegration {

    public static final String ID = "genebank";

    /**
     * The field is volatile so the value written in onEnable is visible to readers on other
     * threads. It is true before the first enable.
     */
    private volatile boolean protectBreedingEntities = true;

    public GeneBankIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "GeneBank"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The config is read before the presence check, so the toggle holds its configured value
        // even when the method then throws.
        protectBreedingEntities = getConfig().getBoolean("protect_breeding_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("GeneBank");
        if (target == null) {
            throw new Exception("GeneBank plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * After a disable this still returns the last loaded value, since onDisable does not reset it.
     */
    public boolean protectBreedingEntities() { return protectBreedingEntities; }
}
