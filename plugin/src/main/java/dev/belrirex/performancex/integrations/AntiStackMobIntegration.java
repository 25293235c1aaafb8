/*
 * Reads one setting, coordinate_stack_exclusions, and checks that a plugin named AntiStackMob is
 * loaded. The field is volatile so that threads reading the accessor see the value written during
 * enable; before enable runs, it holds Java's default of false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AntiStackMobIntegration extends AbstractIntegration {

    public static final String ID = "antistackmob";

    private volatile boolean coordinateStackExclusions;

    public AntiStackMobIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiStackMob"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is updated even when enabling then
        // fails. The value defaults to true when the key is missing.
        coordinateStackExclusions = getConfig().getBoolean("coordinate_stack_exclusions", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AntiStackMob");
        if (target == null) throw new Exception("AntiStackMob plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean coordinateStackExclusions() { return coordinateStackExclusions; }
}
