/*
 * Tells other code whether a player is vanished by calling SuperVanish's isInvisible through
 * reflection, and exposes one config flag for skipping vanished players. onEnable reads the flag
 * and requires the plugin to be present. It then stores either the API class or, if that class
 * cannot be loaded, the plugin object, and isVanished reflects on whichever it holds. onDisable
 * clears that handle, after which isVanished returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class SuperVanishIntegration extends AbstractIntegration {

    public static final String ID = "supervanish";

    /**
     * Holds either a Class or a plugin instance. It is null before enable and after disable.
     */
    private Object vanishApi;

    /**
     * Stays true until onEnable reads the configured value.
     */
    private volatile boolean skipEntityProcessingForVanished = true;

    public SuperVanishIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperVanish"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.skipEntityProcessingForVanished = getConfig().getBoolean("skip_entity_processing_for_vanished", true);
        Plugin svPlugin = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (svPlugin == null) {
            throw new Exception("SuperVanish plugin not found");
        }
        try {
            Class<?> apiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");
            this.vanishApi = apiClass;
        } catch (Throwable ignored) {
            this.vanishApi = svPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.vanishApi = null;
    }

    public boolean isSkipEntityProcessingForVanished() {
        return skipEntityProcessingForVanished;
    }

    /**
     * Returns the same flag as isSkipEntityProcessingForVanished, so the two settings always
     * agree.
     */
    public boolean exemptVanishedFromAfk() { return skipEntityProcessingForVanished; }

    public boolean isVanished(Player player) {
        if (this.vanishApi == null || player == null) return false;
        try {
            Class<?> apiClass = this.vanishApi instanceof Class<?> c ? c : this.vanishApi.getClass();
            // invoke receives null as its target, so only a static isInvisible(Player) can
            // succeed. Any exception, including a missing method, makes the player count as not
            // vanished.
            return (boolean) apiClass.getMethod("isInvisible", Player.class).invoke(null, player);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
