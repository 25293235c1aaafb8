package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * CrateReloaded integration.
 *
 * Detects whether CrateReloaded is present and exposes whether item clearing
 * should be skipped while a crate animation is running.
 */
public class CrateReloadedIntegration extends AbstractIntegration {

    public static final String ID = "cratereloaded";

    /**
     * Starts true so it reads as "skip" until onEnable loads skip_item_clear_during_animation from
     * config.
     */
    private volatile boolean skipItemClearDuringAnimation = true;

    private volatile boolean pluginPresent = false;

    public CrateReloadedIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() { return ID; }

    @Override
    public String pluginName() { return "CrateReloaded"; }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    protected void onEnable() throws Exception {
        skipItemClearDuringAnimation = getConfig()
                .getBoolean("skip_item_clear_during_animation", true);

        // CrateReloaded builds use different package roots for the main class
        boolean found = false;
        // Stops at the first class name that loads. Any hit counts as present, so the order only
        // decides which lookup ends the loop.
        for (String cls : new String[]{
                "me.ootake.CrateReloaded.CrateReloaded",
                "com.iduck.cratemanager.CrateReloaded",
                "me.cratemanager.cratemain.CrateReloaded"
        }) {
            try {
                Class.forName(cls);
                found = true;
                break;
            } catch (ClassNotFoundException ignored) {
                // try next
            }
        }

        // Fallback to plugin-manager check
        if (!found) {
            // The registered-name lookup runs only when none of the class names above loads.
            Plugin p = Bukkit.getPluginManager()
                    .getPlugin("CrateReloaded");
            found = (p != null);
        }
        // Set once at the end so readers never see a partly computed value. Unlike the other
        // integrations, absence does not make enabling fail.
        pluginPresent = found;
    }

    @Override
    protected void onDisable() throws Exception {
        // Cleared so isPluginPresent reports false after disable. The skip flag keeps its last
        // loaded value.
        pluginPresent = false;
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Returns {@code true} if CrateReloaded item clearing should be skipped
     * while a crate animation is in progress. Never throws.
     */
    public boolean isSkipItemClearDuringAnimation() {
        try {
            return skipItemClearDuringAnimation;
        } catch (Throwable t) {
            return true; // safe default
        }
    }

    /**
     * Returns {@code true} if CrateReloaded plugin is detected in the server.
     */
    public boolean isPluginPresent() {
        try {
            return pluginPresent;
        } catch (Throwable t) {
            return false;
        }
    }
}
