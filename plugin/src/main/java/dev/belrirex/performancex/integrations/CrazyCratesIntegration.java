package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class CrazyCratesIntegration extends AbstractIntegration {

    public static final String ID = "crazycrates";

    /**
     * Holds the getInstance() result or the Plugin object. It is null before enable and after
     * disable.
     */
    private Object crazyCratesPlugin;

    private volatile boolean protectCrateEntitiesDuringRoll = true;

    public CrazyCratesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CrazyCrates";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Defaults to true when the key is absent. skipInMobClear and shouldProtectItemNear both
        // follow this same flag.
        protectCrateEntitiesDuringRoll = getConfig().getBoolean("protect_crate_entities_during_roll", true);

        Plugin ccPlugin = plugin.getServer().getPluginManager().getPlugin("CrazyCrates");
        if (ccPlugin == null) {
            throw new Exception("CrazyCrates plugin not found");
        }

        // Prefer the main instance via reflection; fall back to the plugin object.
        try {
            // Any Throwable here, including a missing class or a missing static method, falls back
            // to the plugin object instead of failing enable.
            crazyCratesPlugin = Class.forName("com.badbones69.crazycrates.CrazyCrates").getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable t) {
            crazyCratesPlugin = ccPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        crazyCratesPlugin = null;
    }

    /**
     * Returns {@code true} if crate roll entities should be excluded from all
     * PerformanceX cleanup passes while a roll is in progress.
     */
    public boolean isProtectCrateEntitiesDuringRoll() {
        return protectCrateEntitiesDuringRoll;
    }

    /**
     * Returns {@code true} if CrazyCrates entities should be skipped in
     * mob-cleanup passes.
     */
    public boolean skipInMobClear() {
        // If protecting crate entities during roll, the same protection applies here
        return protectCrateEntitiesDuringRoll;
    }

    /**
     * Returns {@code true} if {@code entity} looks like a CrazyCrates animation
     * entity, i.e. it carries the metadata key {@code "CrazyCrates"} or
     * {@code "CrazyCrates-Preview"}.
     */
    public boolean isCrateEntity(Entity entity) {
        // Null returns false. An exception from a metadata lookup is swallowed and counts as no
        // match.
        if (entity == null) return false;
        try {
            if (entity.hasMetadata("CrazyCrates")) return true;
            if (entity.hasMetadata("CrazyCrates-Preview")) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns {@code true} if an item at {@code location} should be protected
     * from removal by cleanup passes, because a crate roll is in progress near
     * that location.
     *
     * Implementation: searches for CrazyCrates entities within a 3-block
     * radius. If any are found, the item is protected.
     */
    public boolean shouldProtectItemNear(Location location) {
        // When protection is off or the location is null, this returns false before touching the
        // world.
        if (!protectCrateEntitiesDuringRoll || location == null) return false;
        try {
            // The box reaches 3 blocks each way on each axis, a 7x7x7 region. At x=10 it covers x
            // from 7 to 13. Any exception leaves the item unprotected.
            for (Entity e : location.getWorld().getNearbyEntities(location, 3, 3, 3)) {
                if (isCrateEntity(e)) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
