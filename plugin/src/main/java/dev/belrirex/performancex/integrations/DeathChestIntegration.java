/*
 * Reads grave-protection settings, confirms that the DeathChest plugin is loaded, and resolves a
 * handle to it. The handle comes from a static getInstance accessor found by reflection, or else
 * is the Bukkit plugin object. Settings are read before the presence check, so they hold their
 * config values even when enabling throws. Disabling clears only the handle, and the getters keep
 * returning the last settings.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DeathChestIntegration extends AbstractIntegration {

    public static final String ID = "deathchest";

    private Object deathChestInstance;

    private volatile boolean protectGraveEntities   = true;

    /**
     * Starts at 3, the same value used as the config default and as the validator's third
     * argument, so the getter agrees before and after enable when the key is missing.
     */
    private volatile int     graveProtectionRadius  = 3;

    public DeathChestIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DeathChest"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "deathchest");

        protectGraveEntities  = getConfig().getBoolean("protect_grave_entities", true);
        // The config value is read first, giving 3 when the key is absent. That raw number, say 5,
        // is then passed to positiveInt under the same key name, along with 3.
        graveProtectionRadius = v.positiveInt("grave_protection_radius",
            getConfig().getInt("grave_protection_radius", 3), 3);

        Plugin dcPlugin = plugin.getServer().getPluginManager().getPlugin("DeathChest");
        if (dcPlugin == null) {
            throw new Exception("DeathChest plugin not found");
        }

        // Try the static getInstance() accessor
        try {
            Class<?> dcClass = Class.forName("com.github.deathchest.DeathChest");
            // A null target works because getInstance is called as a static method. Any failure,
            // including a missing class or method, lands in the catch below.
            deathChestInstance = dcClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            deathChestInstance = dcPlugin; // fallback
        }
        plugin.getLogger().info("[PerformanceX] DeathChestIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        deathChestInstance = null;
        plugin.getLogger().info("[PerformanceX] DeathChestIntegration disabled.");
    }

    public boolean isProtectGraveEntities()   { return protectGraveEntities; }

    public int getGraveProtectionRadius()      { return graveProtectionRadius; }
}
