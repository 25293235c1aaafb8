package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Integration for Reforges plugin.
 *
 * Identifies Reforges display entities so they can be protected
 * from being cleaned up by PerformanceX.
 */
public final class ReforgesIntegration extends AbstractIntegration {

    public static final String ID = "reforges";

    private Object reforgesPlugin;
    /**
     * Defaults to true, so a read before enable, or after a failed config read, reports protection
     * as on.
     */
    private boolean protectReforgeDisplayEntities = true;

    /**
     * Reforges plugin package prefix for detecting reforge-related entities.
     */
    private static final String REFORGES_PACKAGE = "com.willfp.reforges";

    public ReforgesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Reforges";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.protectReforgeDisplayEntities = getConfig().getBoolean(
                "protect_reforge_display_entities",
                true
        );

        final Plugin rfPlugin =
                plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (rfPlugin == null) {
            throw new Exception(pluginName() + " plugin not found");
        }

        // Set only after the lookup succeeds. Until then, isReforgeDisplayEntity always returns
        // false.
        this.reforgesPlugin = rfPlugin;

        // Probe for the Reforges main class; its absence is tolerated
        try {
            // The probe's outcome is discarded, so only the plugin lookup above can fail enable.
            Class.forName(REFORGES_PACKAGE + ".ReforgesPlugin");
        } catch (final ClassNotFoundException ignored) {
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Clearing this makes isReforgeDisplayEntity return false for every entity after disable.
        this.reforgesPlugin = null;
    }

    /**
     * Checks if an entity is a Reforges-managed display entity that should be protected
     * from cleanup.
     *
     * @param entity The entity to check
     * @return true if this is a Reforges display entity
     */
    public boolean isReforgeDisplayEntity(final Entity entity) {
        // This check ignores protectReforgeDisplayEntities; callers must consult that flag
        // separately.
        if (entity == null || reforgesPlugin == null) {
            return false;
        }

        final String className = entity.getClass().getName();
        // Matches on the entity's runtime class name, where any class whose name begins with the
        // Reforges package prefix counts, or on a data key in the namespace Bukkit gives keys the
        // Reforges plugin makes (its name in lower case).
        return className.startsWith(REFORGES_PACKAGE)
                || entity.getPersistentDataContainer().getKeys().stream()
                        .anyMatch(key -> "reforges".equals(key.getNamespace()));
    }

    /**
     * Whether reforge display entities should be protected from cleanup.
     */
    public boolean protectReforgeDisplayEntities() {
        return protectReforgeDisplayEntities;
    }
}
