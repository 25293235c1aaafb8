/*
 * Reads one setting, protect_anti_grief_zones, and checks that a plugin named AntiGrief is loaded.
 * The field is volatile so that other threads reading the accessor see the value written during
 * enable; before enable runs, it holds Java's default of false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AntiGriefIntegration extends AbstractIntegration {

    public static final String ID = "antigrief";

    private volatile boolean protectAntiGriefZones;

    public AntiGriefIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiGrief"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is updated even when enabling then
        // fails. The value defaults to true when the key is missing.
        protectAntiGriefZones = getConfig().getBoolean("protect_anti_grief_zones", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AntiGrief");
        if (target == null) throw new Exception("AntiGrief plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean protectAntiGriefZones() { return protectAntiGriefZones; }
}
