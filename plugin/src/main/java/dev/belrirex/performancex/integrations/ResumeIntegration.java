/*
 * Requires a loaded plugin named Resume when it is enabled and otherwise does no work. With no
 * stored state or registered handlers, the disable step has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ResumeIntegration extends AbstractIntegration {

    public static final String ID = "resume";

    public ResumeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Resume"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Resume");
        // onEnable throws if the lookup returns null and returns normally otherwise; the target is
        // only tested, never stored.
        if (target == null) throw new Exception("Resume not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
