package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * VaultExtensions hook — presence detection + configuration.
 * Does not register any listeners. Exposes:
 *   - {@link #deferHooksOnLag()}: the configured defer_hooks_on_lag flag.
 */
public final class VaultExtensionsIntegration extends AbstractIntegration {

    public static final String ID = "vaultextensions";

    /**
     * Volatile so reads through deferHooksOnLag() see the value last written by onEnable without
     * locking.
     */
    private volatile boolean deferHooksOnLag;

    public VaultExtensionsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VaultExtensions";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag holds the configured value (default true)
        // even when onEnable then throws.
        this.deferHooksOnLag = getConfig().getBoolean("defer_hooks_on_lag", true);

        final Plugin vaultExt = plugin.getServer().getPluginManager().getPlugin("VaultExtensions");
        // The only failure path: a missing VaultExtensions plugin fails enable, and there are no
        // listeners to undo.
        if (vaultExt == null) {
            throw new Exception("VaultExtensions plugin not found");
        }
        // No event listeners to register.
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: no listeners registered.
    }

    /** Value of the defer_hooks_on_lag config option. */
    public boolean deferHooksOnLag() { return deferHooksOnLag; }
}
