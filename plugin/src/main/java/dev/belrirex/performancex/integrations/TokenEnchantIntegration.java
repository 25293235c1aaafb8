package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TokenEnchant plugin.
 *
 * <p>Exposes the {@code protect_token_enchant_tags} setting, which tells other
 * parts of the plugin whether TokenEnchant-tagged entities should be protected.</p>
 */
public final class TokenEnchantIntegration extends AbstractIntegration {

    public static final String ID = "tokenenchant";

    /** Whether TokenEnchant-tagged entities should be protected. */
    private volatile boolean protectTokenEnchantTags;

    public TokenEnchantIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TokenEnchant";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The setting is read before the presence check. It keeps its configured value, true by
        // default, even if enable then throws.
        protectTokenEnchantTags = getConfig().getBoolean("protect_token_enchant_tags", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception(pluginName() + " plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // Nothing to tear down.
    }

    /** Returns {@code true} when TokenEnchant-tagged entities should be protected. */
    public boolean protectTokenEnchantTags() {
        // This is false until onEnable runs. The field is volatile, so the value written in
        // onEnable is visible to callers on other threads.
        return protectTokenEnchantTags;
    }
}
