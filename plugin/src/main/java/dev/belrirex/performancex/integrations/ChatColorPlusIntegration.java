/*
 * Detection-only check for ChatColorPlus. onEnable looks the plugin up by name and throws when it
 * is missing, and no handles are kept, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** ChatColorPlus — detection only. */
public final class ChatColorPlusIntegration extends AbstractIntegration {
    public static final String ID = "chatcolorplus";

    public ChatColorPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChatColorPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChatColorPlus");
        // The lookup result is used only for this null test and is not stored.
        if (p == null) throw new Exception("ChatColorPlus not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
