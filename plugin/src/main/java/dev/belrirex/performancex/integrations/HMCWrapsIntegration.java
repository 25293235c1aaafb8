package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Integration with HMCWraps.
 *
 * Identifies HMCWraps cosmetic entities so entity culling and the entity
 * limiter can skip them.
 */
public final class HMCWrapsIntegration extends AbstractIntegration {

    public static final String ID = "hmcwraps";

    /**
     * Both flags start true, so the getters report protection even before onEnable reads config.
     */
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInEntityLimiter = true;

    public HMCWrapsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() { return ID; }

    @Override
    public String pluginName() { return "HMCWraps"; }

    @Override
    protected void onEnable() throws Exception {
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        // The flags are read before this class check, so a failed enable still leaves them updated
        // from config.
        Class.forName("com.hibiscusmc.hmcwraps.HMCWraps");
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * Returns true if the entity is an HMCWraps cosmetic entity.
     *
     * Checks for a PersistentDataContainer key in the {@code hmcwraps}
     * namespace, then for a scoreboard tag containing "HMCWraps".
     */
    public boolean isWrapEntity(final Entity entity) {
        // The order is the reverse of HMCLeavesIntegration: persistent data first, then scoreboard
        // tags.
        if (entity == null) return false;
        try {
            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (final NamespacedKey key : pdc.getKeys()) {
                if ("hmcwraps".equals(key.getNamespace())) return true;
            }
        } catch (final Throwable ignored) {}
        // A failure reading the container does not stop the tag check.
        try {
            final Set<String> tags = entity.getScoreboardTags();
            // Both the set and each tag are null-checked before matching.
            if (tags != null) {
                for (final String tag : tags) {
                    // Case-sensitive substring match; the persistent-data check above instead
                    // compares the exact namespace "hmcwraps".
                    if (tag != null && tag.contains("HMCWraps")) return true;
                }
            }
        } catch (final Throwable ignored) {}
        return false;
    }

    public boolean isSkipInEntityCulling() { return skipInEntityCulling; }
    public boolean isSkipInEntityLimiter() { return skipInEntityLimiter; }
}
