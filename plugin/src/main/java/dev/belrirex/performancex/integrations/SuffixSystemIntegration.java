package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — advertises the {@code suffixsystem} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class SuffixSystemIntegration extends AbstractIntegration {

    /**
     * Lowercase key for this integration. It is separate from the display name SuffixSystem
     * returned by pluginName().
     */
    public static final String ID = "suffixsystem";

    public SuffixSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SuffixSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup must use the exact name SuffixSystem registers under. A null result means it
        // is not loaded, and enabling then fails by throwing.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SuffixSystem");
        if (p == null) {
            throw new Exception("SuffixSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
