/*
 * Detects a plugin registered as ChatControl under the separate id chatcontrolred, so it does not
 * share the chatcontrol id. onEnable throws when that plugin is absent, and onDisable has nothing
 * to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** ChatControl Red — detection only. */
public final class ChatControlRedIntegration extends AbstractIntegration {
    public static final String ID = "chatcontrolred";

    public ChatControlRedIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChatControl"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Looks up the same name that pluginName reports, ChatControl, rather than a name matching
        // this class's id.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChatControl");
        if (p == null) throw new Exception("ChatControl not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
