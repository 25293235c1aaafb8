/*
 * Confirms when enabled that a plugin named VaultUnlocker is loaded, under the integration id
 * vaultunlocker. It reads no config, registers no listeners and keeps no state between enable and
 * disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Presence-detection integration for VaultUnlocker; no PerformanceX hooks registered. */
public final class VaultUnlockerIntegration extends AbstractIntegration {

    public static final String ID = "vaultunlocker";

    public VaultUnlockerIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VaultUnlocker";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VaultUnlocker");
        // getPlugin returns null when no loaded plugin has this exact name. A loaded but disabled
        // plugin still passes this check.
        if (p == null) throw new Exception("VaultUnlocker not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: no listeners registered.
    }
}
