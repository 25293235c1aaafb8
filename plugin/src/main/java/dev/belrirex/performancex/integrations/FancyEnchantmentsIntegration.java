/*
 * Checks on enable that FancyEnchantments is loaded and caches the protect_enchanted_entity_tags
 * config flag, which other code reads through protectEnchantedEntityTags(). The flag is set before
 * the lookup, so it is updated even when enabling fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FancyEnchantmentsIntegration extends AbstractIntegration {

    public static final String ID = "fancyenchantments";

    /**
     * It has no initializer, so it reads false until onEnable runs, even though the config default
     * is true. volatile lets other threads see what onEnable writes.
     */
    private volatile boolean protectEnchantedEntityTags;

    public FancyEnchantmentsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FancyEnchantments";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectEnchantedEntityTags = getConfig().getBoolean("protect_enchanted_entity_tags", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("FancyEnchantments");
        if (target == null) throw new Exception("FancyEnchantments plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean protectEnchantedEntityTags() { return protectEnchantedEntityTags; }
}
