/*
 * Requires a plugin named RotationDisplay to be present at enable time and does no further work.
 * Because nothing is stored or registered, disabling it needs no cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RotationDisplayIntegration extends AbstractIntegration {

    public static final String ID = "rotationdisplay";

    public RotationDisplayIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RotationDisplay"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("RotationDisplay");
        // onEnable raises an exception when the lookup comes back null; a non-null result is used
        // only for this test.
        if (target == null) throw new Exception("RotationDisplay not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
