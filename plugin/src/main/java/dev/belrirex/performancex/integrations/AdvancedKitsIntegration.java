/*
 * Reads two kit-protection settings, confirms the AdvancedKits plugin is loaded, and then keeps a
 * handle to it obtained reflectively, falling back to the Bukkit plugin object. The settings are
 * exposed through two getters and hold whatever onEnable last read; onDisable only drops the
 * handle and logs.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedKitsIntegration extends AbstractIntegration {

    public static final String ID = "advancedkits";

    /**
     * Holds either the object returned by the reflective getInstance call or the Bukkit Plugin, so
     * it is non-null after a successful enable.
     */
    private Object advancedKitsInstance;
    private volatile boolean protectKitItems = true;
    private volatile int kitDeliveryProtectionMs = 5000;

    public AdvancedKitsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedKits";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectKitItems = getConfig().getBoolean("protect_kit_items", true);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "advancedkits");
        // The raw integer goes through ConfigValidator.positiveInt under the "advancedkits"
        // section, with 5000 as its last argument, the same as the field's initial value.
        kitDeliveryProtectionMs = v.positiveInt("kit_delivery_protection_ms",
                getConfig().getInt("kit_delivery_protection_ms", 5000), 5000);

        // Both settings are read before this check, so they are already updated even when onEnable
        // then throws.
        Plugin akPlugin = plugin.getServer().getPluginManager().getPlugin("AdvancedKits");
        if (akPlugin == null) {
            throw new Exception("AdvancedKits plugin not found");
        }

        // Resolve the AdvancedKits instance, falling back to the plugin itself
        try {
            // Catching Throwable means a missing class, a missing getInstance method or an
            // exception inside it all lead to the fallback below.
            advancedKitsInstance = Class.forName("me.avankziar.afk.advancedkits.AdvancedKits")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            advancedKitsInstance = akPlugin;
        }

        plugin.getLogger().info("[PerformanceX] AdvancedKits integration enabled"
                + " (protectKitItems=" + protectKitItems
                + ", kitDeliveryProtectionMs=" + kitDeliveryProtectionMs + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        advancedKitsInstance = null;
        plugin.getLogger().info("[PerformanceX] AdvancedKits integration disabled.");
    }

    public boolean isProtectKitItems() { return protectKitItems; }
    public int getKitDeliveryProtectionMs() { return kitDeliveryProtectionMs; }
}
