/*
 * Reads one protection flag from this integration's config, then requires a plugin named
 * PsychedelicCraft to be loaded and throws if it is absent. Other code can read the flag through
 * protectEffectEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PsychedelicCraftIntegration extends AbstractIntegration {

    public static final String ID = "psychedeliccraft";
    /**
     * Volatile, so threads that read it through the getter see the value written by the latest
     * onEnable. It stays false until onEnable runs.
     */
    private volatile boolean protectEffectEntities;

    public PsychedelicCraftIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PsychedelicCraft"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the plugin lookup, so the flag takes the configured value (default true)
        // even when the check below then throws.
        protectEffectEntities = getConfig().getBoolean("protect_effect_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PsychedelicCraft");
        if (target == null) throw new Exception("PsychedelicCraft plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean protectEffectEntities() { return protectEffectEntities; }
}
