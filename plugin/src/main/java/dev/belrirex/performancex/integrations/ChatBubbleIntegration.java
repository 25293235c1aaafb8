/*
 * Confirms that ChatBubble is installed and does nothing else. onEnable throws if the plugin
 * manager returns null for that name, and onDisable holds no cleanup work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** ChatBubble — detection only. */
public final class ChatBubbleIntegration extends AbstractIntegration {
    public static final String ID = "chatbubble";

    public ChatBubbleIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChatBubble"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChatBubble");
        if (p == null) throw new Exception("ChatBubble not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
