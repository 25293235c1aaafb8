/*
 * Confirms when enabled that a plugin named VaultChat is loaded, under the integration id
 * vaultchat. It reads no config, registers no listeners and keeps no state between enable and
 * disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Presence-detection integration for VaultChat; registers no hooks. */
public final class VaultChatIntegration extends AbstractIntegration {

    public static final String ID = "vaultchat";

    public VaultChatIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VaultChat";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VaultChat");
        // getPlugin returns null when no loaded plugin has this exact name. A loaded but disabled
        // plugin still passes this check.
        if (p == null) throw new Exception("VaultChat not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: no listeners registered.
    }
}
