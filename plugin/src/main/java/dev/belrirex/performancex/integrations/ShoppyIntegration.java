/*
 * Integration that reads two boolean options on enable, requires a loaded plugin named "Shoppy",
 * and then tries to obtain that plugin's singleton by reflection. If reflection fails for any
 * reason, it keeps the Bukkit plugin object instead. Other code reads the two options through the
 * getters. Disabling drops the held instance, but the option values stay at what was last read.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

public final class ShoppyIntegration extends AbstractIntegration {

    public static final String ID = "shoppy";

    /**
     * Holds either the result of the reflective getInstance call or, as a fallback, the Bukkit
     * Plugin object; it is null before enable and after disable.
     */
    private Object shoppyInstance;

    /**
     * Both flags start true and are volatile, so a getter called from another thread sees the
     * value written by the most recent onEnable.
     */
    private volatile boolean economyHologramExclusion = true;
    private volatile boolean transactionProtection = true;

    public ShoppyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Shoppy";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The options are read before the presence check, so they are updated even when onEnable
        // then throws because the plugin is missing.
        economyHologramExclusion = getConfig().getBoolean("economy_hologram_exclusion", true);
        transactionProtection = getConfig().getBoolean("transaction_protection", true);

        Plugin spPlugin = plugin.getServer().getPluginManager().getPlugin("Shoppy");
        if (spPlugin == null) throw new Exception("Shoppy plugin not found");

        // Class.forName, getMethod and invoke can each fail; catching Throwable covers a missing
        // class, a missing method and an exception thrown by getInstance itself.
        try {
            Class<?> shoppyMainClass = Class.forName("com.shoppy.ShoppyPlugin");
            Method getInstance = shoppyMainClass.getMethod("getInstance");
            shoppyInstance = getInstance.invoke(null);
        } catch (Throwable t) {
            // The fallback means shoppyInstance is never null after a successful enable, though
            // its type then differs from the reflective path.
            shoppyInstance = spPlugin;
        }

        plugin.getLogger().info("[PerformanceX] Shoppy integration enabled (economyHologramExclusion=" + economyHologramExclusion + ", transactionProtection=" + transactionProtection + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        // The flags are not reset here, so after disable the getters still return the last
        // configured values.
        shoppyInstance = null;
        plugin.getLogger().info("[PerformanceX] Shoppy integration disabled.");
    }

    public boolean isEconomyHologramExclusion() {
        return economyHologramExclusion;
    }

    public boolean isTransactionProtection() {
        return transactionProtection;
    }
}
