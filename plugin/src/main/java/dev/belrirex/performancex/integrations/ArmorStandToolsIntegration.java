/*
 * Tells other features which armor stands to leave alone and which players are editing stands, and
 * exposes per-feature skip settings. onEnable reads the settings and, when ArmorStandTools is
 * loaded, builds a marker key for isProtected. Unlike most integrations here, a missing plugin
 * does not make enabling fail. Without a key, isProtected treats any armor stand with a non-empty
 * custom name as protected.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class ArmorStandToolsIntegration extends AbstractIntegration {

    public static final String ID = "armorstandtools";

    /**
     * Written in onEnable and onDisable only. While null, isProtected falls back to the
     * custom-name rule.
     */
    private NamespacedKey protectedKey;

    private volatile boolean skipInMobClear;
    private volatile boolean skipInEntityLimiter;
    private volatile boolean skipInEntityCulling;
    private volatile boolean skipInCollisionLimiter;
    private volatile boolean exemptEditingFromAfk;

    public ArmorStandToolsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
        // The defaults match the config defaults, so the getters read true even before onEnable
        // has run.
        this.skipInMobClear = true;
        this.skipInEntityLimiter = true;
        this.skipInEntityCulling = true;
        this.skipInCollisionLimiter = true;
        this.exemptEditingFromAfk = true;
    }

    @Override
    public String pluginName() {
        return "ArmorStandTools";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInCollisionLimiter = getConfig().getBoolean("skip_in_collision_limiter", true);
        exemptEditingFromAfk = getConfig().getBoolean("exempt_editing_from_afk", true);

        // Check plugin existence first, then try to bind the marker key.
        // Without a key, isProtected falls back to the custom-name check.
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("ArmorStandTools");
        if (target != null) {
            // new NamespacedKey(plugin, name) uses the plugin's lower-cased name as the namespace.
            // A key name with invalid characters makes the constructor throw, which is caught and
            // leaves the key null.
            final String keyName = getConfig().getString("marker_key", "protected");
            try {
                protectedKey = new NamespacedKey(target, keyName);
            } catch (final Throwable ignored) {
                protectedKey = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        protectedKey = null;
    }

    public boolean isProtected(final Entity stand) {
        // Only ArmorStand instances can be protected; null fails this instanceof check too.
        if (!(stand instanceof ArmorStand)) return false;
        if (protectedKey == null) {
            try {
                // The name is read twice, so a name cleared between the two reads can still throw;
                // the catch turns that into false.
                return stand.getCustomName() != null && !stand.getCustomName().isEmpty();
            } catch (final Throwable ignored) {
                return false;
            }
        }
        try {
            // The marker counts whether it was stored as a BYTE or an INTEGER.
            return stand.getPersistentDataContainer().has(protectedKey, PersistentDataType.BYTE)
                || stand.getPersistentDataContainer().has(protectedKey, PersistentDataType.INTEGER);
        } catch (final NoSuchMethodError e) {
            return false;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * A player counts as editing when either of the two metadata keys is present. A null player
     * never does.
     */
    public boolean isEditing(final Player player) {
        if (player == null) return false;
        return player.hasMetadata("ArmorStandTools")
            || player.hasMetadata("ast_editing");
    }

    public boolean skipInMobClear() {
        return skipInMobClear;
    }

    public boolean skipInEntityLimiter() {
        return skipInEntityLimiter;
    }

    public boolean skipInEntityCulling() {
        return skipInEntityCulling;
    }

    public boolean skipInCollisionLimiter() {
        return skipInCollisionLimiter;
    }

    public boolean exemptEditingFromAfk() {
        return exemptEditingFromAfk;
    }
}
