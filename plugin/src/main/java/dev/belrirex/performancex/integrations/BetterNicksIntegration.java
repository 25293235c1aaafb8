/*
 * Holds the skip_nick_entity_updates setting for other code to read and requires a plugin named
 * BetterNicks to be loaded. onEnable reads the flag first, with true as the default, and then
 * throws if the plugin manager has no BetterNicks plugin. The flag is therefore already set even
 * when the enable fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BetterNicksIntegration extends AbstractIntegration {
    public static final String ID = "betternicks";

    /**
     * Volatile, so the value written in onEnable is visible to readers on other threads without
     * locking.
     */
    private volatile boolean skipNickEntityUpdates;

    public BetterNicksIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BetterNicks";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.skipNickEntityUpdates = getConfig().getBoolean("skip_nick_entity_updates", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BetterNicks");
        if (target == null) {
            throw new Exception("BetterNicks plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipNickEntityUpdates() {
        return skipNickEntityUpdates;
    }
}
