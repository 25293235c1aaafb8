/*
 * Detects shop hologram entities and exposes three config values. onEnable reads and validates the
 * config, then loads the shop plugin's main class, which throws when that class is absent. It then
 * tries to resolve a static isHologram(Entity) API method. isShopHologram asks that method first.
 * When the method is missing, throws or answers false, it falls back to the entity's Bukkit
 * metadata under a fixed key and returns true if any value there reads as true.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;

public final class EconomyShopGUIIntegration extends AbstractIntegration {

    public static final String ID = "economyshopgui";

    private Class<?> apiCls;
    private Method isHologramMethod;

    private volatile boolean economyHologramExclusion = true;
    private volatile long transactionEntityProtectionMs = 500L;
    private volatile int  shopEntityRadius = 8;

    private static final String HOLOGRAM_META_KEY = "EconomyShopGUI-hologram";

    public EconomyShopGUIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EconomyShopGUI"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "economyshopgui");

        economyHologramExclusion = getConfig().getBoolean("economy_hologram_exclusion", true);
        long specTxMs = getConfig().getLong("transaction_entity_protection_ms", 500L);
        transactionEntityProtectionMs = v.positiveLong("transaction_entity_protection_ms", specTxMs, 500L);
        int specRadius = getConfig().getInt("shop_entity_radius", 8);
        shopEntityRadius = v.positiveInt("shop_entity_radius", specRadius, 8);

        // Runs outside the try, so a missing class aborts onEnable with ClassNotFoundException
        // after the config fields have already been set.
        Class.forName("me.gypopo.economyshopgui.EconomyShopGUI");
        try {
            apiCls = Class.forName("me.gypopo.economyshopgui.api.EconomyShopGUIAPI");
            isHologramMethod = apiCls.getMethod("isHologram", Entity.class);
            debug("Resolved EconomyShopGUIAPI#isHologram(Entity)");
        } catch (Throwable t) {
            debug("EconomyShopGUIAPI#isHologram not found, will use metadata key fallback: " + t.getMessage());
        }
    }

    @Override
    protected void onDisable() throws Exception {
        apiCls = null;
        isHologramMethod = null;
    }

    public boolean isShopHologram(Entity entity) {
        if (entity == null) return false;

        if (isHologramMethod != null) {
            try {
                Object r = isHologramMethod.invoke(null, entity);
                // A false or non-Boolean result does not end the check; the metadata fallback
                // still runs.
                if (r instanceof Boolean b && b) return true;
            } catch (Throwable ignored) {
            }
        }

        try {
            // Several plugins may attach values under the same key; a single value reading true is
            // enough.
            for (MetadataValue mv : entity.getMetadata(HOLOGRAM_META_KEY))
                if (mv.asBoolean()) return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean isEconomyHologramExclusion()      { return economyHologramExclusion; }
    public long    getTransactionEntityProtectionMs(){ return transactionEntityProtectionMs; }
    public int     getShopEntityRadius()             { return shopEntityRadius; }
}
