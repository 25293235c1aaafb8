/*
 * Only confirms that ChatFormat is loaded. onEnable asks the plugin manager for it by name and
 * throws if it is missing, and no state is kept for onDisable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** ChatFormat — detection only. */
public final class ChatFormatIntegration extends AbstractIntegration {
    public static final String ID = "chatformat";

    public ChatFormatIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChatFormat"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChatFormat");
        if (p == null) throw new Exception("ChatFormat not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
