/*
 * Exposes the protect_enchant_tags config switch (default true) to other code, and refuses to
 * enable when no plugin named InfiniteEnchant is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class InfiniteEnchantIntegration extends AbstractIntegration {
    public static final String ID = "infiniteenchant";

    /**
     * volatile so the value written in onEnable is seen by threads calling protectEnchantTags().
     */
    private volatile boolean protectEnchantTags;

    public InfiniteEnchantIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "InfiniteEnchant";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the field holds the configured value even if enabling
        // then fails.
        protectEnchantTags = getConfig().getBoolean("protect_enchant_tags", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("InfiniteEnchant");
        if (target == null) {
            // Propagates out of onEnable, so enabling fails when the plugin is missing.
            throw new Exception("InfiniteEnchant plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectEnchantTags() {
        return protectEnchantTags;
    }
}
