package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * CrazyAuctions free version integration.
 *
 * Detects CrazyAuctions and exposes the {@code exclude_auction_displays}
 * setting (default: {@code true}).
 */
public final class CrazyAuctionsIntegration extends AbstractIntegration {

    public static final String ID = "crazyauctions";

    /**
     * Set only in onEnable and false until then. Config is read before the presence check, so the
     * value is loaded even when enabling then fails.
     */
    private volatile boolean excludeAuctionDisplays;

    public CrazyAuctionsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CrazyAuctions";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        excludeAuctionDisplays = getConfig().getBoolean("exclude_auction_displays", true);

        // The lookup name comes from pluginName(), so renaming it also changes what is detected.
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception("CrazyAuctions plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * Returns {@code true} if CrazyAuctions display entities should be
     * excluded from cleanup.
     */
    public boolean excludeAuctionDisplays() {
        return excludeAuctionDisplays;
    }
}
