/*
 * Treats an entity as a KitPvP arena entity when it carries a kitpvp:arena string tag in its
 * persistent data or kitpvp_arena metadata. It also exposes a config switch for protecting such
 * entities. Enabling fails unless a plugin named KitPvP is loaded. isArenaEntity answers false
 * until enable has stored an instance object, and again after disable clears it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class KitPvPIntegration extends AbstractIntegration {

    public static final String ID = "kitpvp";

    private Object kitPvPInstance;
    private volatile boolean protectArenaEntities = true;

    public KitPvPIntegration(final PerformanceXPlugin plugin) { super(plugin);
}

    @Override public String pluginName() { return "KitPvP"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectArenaEntities = getConfig().getBoolean("protect_arena_entities", true);

        final Plugin kvPlugin = this.plugin.getServer().getPluginManager().getPlugin("KitPvP");
        if (kvPlugin == null) throw new Exception("KitPvP plugin not found");

        // Prefers the object returned by a static getInstance on the named class. Any failure
        // there, including a missing class, falls back to the plugin object found above, so the
        // field is non-null after a successful enable.
        try {
            this.kitPvPInstance = Class.forName("net.slipcor.kitpvp.KitPvP")
                    .getMethod("getInstance").invoke(null);
        } catch (final Throwable t) {
            this.kitPvPInstance = kvPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.kitPvPInstance = null;
    }

    public boolean isArenaEntity(final Entity entity) {
        if (entity == null || this.kitPvPInstance == null) return false;
        try {
            // The key namespace and name are fixed, and only the STRING value type is tested, so a
            // tag stored under another type does not match.
            final NamespacedKey key = new NamespacedKey("kitpvp", "arena");
            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            if (pdc.has(key, PersistentDataType.STRING)) return true;
            if (entity.hasMetadata("kitpvp_arena")) return true;
        } catch (final Throwable ignored) {
            return false;
        }
        return false;
    }

    public boolean isProtectArenaEntities() { return this.protectArenaEntities; }
}
