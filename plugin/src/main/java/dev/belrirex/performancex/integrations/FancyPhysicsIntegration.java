package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/**
 * Recognizes FancyPhysics entities and exposes whether entity culling and the entity limiter
 * should skip them. Both behaviours are config-tunable.
 */
public class FancyPhysicsIntegration extends AbstractIntegration {

    /**
     * Also used as the config section name elsewhere, so changing it would orphan existing
     * settings.
     */
    public static final String ID = "fancyphysics";

    /**
     * Volatile because onEnable writes these flags while checks may read them from other threads.
     */
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInEntityLimiter = false;
    private volatile boolean pluginPresent = false;

    public FancyPhysicsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "FancyPhysics";
    }

    @Override
    protected void onEnable() throws Exception {
        // The config is read before detection, so the flags update even when FancyPhysics is
        // absent.
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", false);

        // Detection tries known main-class names first and falls back to the plugin manager only
        // if none of them loads.
        boolean found = false;
        String[] candidates = {
                "me.realized.fancyphysics.FancyPhysics",
                "com.ticxo.fancyphysics.FancyPhysics"
        };
        for (String c : candidates) {
            try {
                Class.forName(c);
                found = true;
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (!found) {
            Plugin dep = Bukkit.getPluginManager().getPlugin("FancyPhysics");
            if (dep != null) found = true;
        }
        this.pluginPresent = found;
    }

    @Override
    protected void onDisable() throws Exception {
        // Only presence is reset; both skip flags keep their last configured values.
        pluginPresent = false;
    }

    /**
     * Returns true if the given entity carries the FancyPhysics scoreboard tag or any
     * persistent data key in the fancyphysics namespace.
     */
    public boolean isPhysicsEntity(Entity e) {
        // Any failure while reading tags or persistent data counts as not a physics entity.
        try {
            if (e.getScoreboardTags().contains("FancyPhysics")) return true;
            PersistentDataContainer pdc = e.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                // Matching is by namespace only, so any key under fancyphysics marks the entity,
                // whatever its name or type.
                if (key.getNamespace().equals("fancyphysics")) return true;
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

    public boolean isSkipInEntityLimiter() {
        try {
            return skipInEntityLimiter;
        } catch (Throwable t) {
            return false;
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
