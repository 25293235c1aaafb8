/*
 * Holds two config switches that tell other features whether to skip ajLeaderboards entities,
 * records whether the ajLeaderboards main class can be loaded, and recognises leaderboard entities
 * by tag or persistent data. onEnable never fails when the plugin is missing; it only sets
 * pluginPresent to false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

@SuppressWarnings({"unused"})
public class AjLeaderboardsIntegration extends AbstractIntegration {

    public static final String ID = "ajleaderboards";

    // Both skip flags default to true before onEnable reads the config, and the config defaults
    // are also true.
    private volatile boolean skipInEntityCulling;
    private volatile boolean skipInPacketLimiter;
    private volatile boolean pluginPresent;

    public AjLeaderboardsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
        this.skipInEntityCulling = true;
        this.skipInPacketLimiter = true;
        this.pluginPresent = false;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "ajLeaderboards";
    }

    @Override
    protected void onEnable() throws Exception {
        this.skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        this.skipInPacketLimiter = getConfig().getBoolean("skip_in_packet_limiter", true);

        // Presence is decided by whether the class name resolves rather than by a plugin manager
        // lookup.
        try {
            Class.forName("me.ajgeiss0702.ajleaderboards.AJLeaderboards");
            this.pluginPresent = true;
        } catch (ClassNotFoundException ignored) {
            this.pluginPresent = false;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.pluginPresent = false;
    }

    public boolean isLeaderboardEntity(Entity entity) {
        try {
            // An entity counts as a leaderboard if it carries the ajLeaderboard scoreboard tag or
            // any persistent data key in the ajleaderboards namespace. The tag check runs first
            // and ends the scan early.
            if (entity.getScoreboardTags().contains("ajLeaderboard")) return true;
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                if (key.getNamespace().equals("ajleaderboards")) return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean isSkipInEntityCulling() {
        try {
            return skipInEntityCulling;
        } catch (Throwable t) {
            return true;
        }
    }

    public boolean isSkipInPacketLimiter() {
        try {
            return skipInPacketLimiter;
        } catch (Throwable t) {
            return true;
        }
    }

    public boolean isPluginPresent() {
        try {
            return pluginPresent;
        } catch (Throwable t) {
            return false;
        }
    }
}
