/*
 * Identifies HMCLeaves leaf entities and carries two config flags that tell the culling and
 * limiter stages whether to skip them. onEnable loads the flags, with the culling skip defaulting
 * to true and the limiter skip to false, and then requires the HMCLeaves main class to resolve.
 * isLeafEntity checks scoreboard tags first and the persistent data container second, and does not
 * use the flags.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Integration with HMCLeaves.
 *
 * Keeps leaf-display entities from being treated as actionable victims by entity
 * culling and limiter stages.
 */
public final class HMCLeavesIntegration extends AbstractIntegration {

    public static final String ID = "hmcleaves";

    /**
     * Volatile so that threads other than the one running onEnable see the latest loaded values.
     */
    private volatile boolean skipInEntityCulling;
    private volatile boolean skipLeafEntitiesFromLimiter;

    public HMCLeavesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "HMCLeaves";
    }

    @Override
    protected void onEnable() throws Exception {
        this.skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        this.skipLeafEntitiesFromLimiter = getConfig().getBoolean("skip_leaf_entities_from_limiter", false);

        // Throws ClassNotFoundException out of onEnable when HMCLeaves is absent; both flags are
        // already set by then.
        Class.forName("com.hibiscusmc.hmcleaves.HMCLeaves");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }

    public boolean isLeafEntity(final Entity entity) {
        if (entity == null) {
            return false;
        }

        try {
            final Set<String> tags = entity.getScoreboardTags();
            for (final String tag : tags) {
                // This is a case-sensitive substring match, so any tag that merely contains the
                // text, such as "x_HMCLeaves", also counts.
                if (tag.contains("HMCLeaves")) {
                    return true;
                }
            }
        } catch (final Throwable ignored) {
            // fall through to PDC inspection
        }

        try {
            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (final NamespacedKey key : pdc.getKeys()) {
                if ("hmcleaves".equals(key.getNamespace())) {
                    return true;
                }
            }
        } catch (final Throwable ignored) {
            // Unlike the tag step, a failure here ends the check with false, because no further
            // source is tried.
            return false;
        }

        return false;
    }

    public boolean isSkipInEntityCulling() {
        return skipInEntityCulling;
    }

    public boolean isSkipLeafEntitiesFromLimiter() {
        return skipLeafEntitiesFromLimiter;
    }
}
