/*
 * Hooks SuperiorRegens by confirming the plugin is loaded and exposing one config flag,
 * pause_regen_on_lag, which is read during enable with a default of true.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SuperiorRegensIntegration extends AbstractIntegration {

    public static final String ID = "superiorregens";

    /**
     * Volatile, so a read from another thread sees the value onEnable stored. It is false until
     * enable runs.
     */
    private volatile boolean pauseRegenOnLag;

    public SuperiorRegensIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperiorRegens"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is already set even when enable then
        // throws.
        this.pauseRegenOnLag = getConfig().getBoolean("pause_regen_on_lag", true);
        Plugin target = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception(pluginName() + " plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    public boolean isPauseRegenOnLag() {
        return pauseRegenOnLag;
    }
}
