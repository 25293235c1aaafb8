/*
 * Decides whether an entity belongs to ProjectKorra bending so that cleanup code can spare it, and
 * carries three config toggles for how callers treat such entities. onEnable reads the toggles and
 * records whether ProjectKorra is present, first by loading its main class and then by asking the
 * plugin manager; it never throws when ProjectKorra is absent. isBendingEntity runs its checks in
 * order and treats any error as not bending.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/**
 * Protects ProjectKorra bending entities from being cleared by mob-clear
 * tasks, and optionally exempts them from entity-limit counting.
 *
 * <p>Detection checks the entity's class name for {@code projectkorra},
 * PDC keys in the {@code projectkorra} namespace, and the
 * {@code ProjectKorra} scoreboard tag.
 */
public class ProjectKorraIntegration extends AbstractIntegration {

    public static final String ID = "projectkorra";

    private volatile boolean protectBendingEntities = true;
    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityLimiter = false;

    /**
     * This is only reported to callers through isPluginPresent; isBendingEntity runs its checks
     * whether or not it is set.
     */
    private volatile boolean pluginPresent = false;

    public ProjectKorraIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "ProjectKorra";
    }

    @Override
    protected void onEnable() throws Exception {
        this.protectBendingEntities = getConfig()
                .getBoolean("protect_bending_entities", true);
        this.skipInMobClear = getConfig()
                .getBoolean("skip_in_mob_clear", true);
        this.skipInEntityLimiter = getConfig()
                .getBoolean("skip_in_entity_limiter", false);

        try {
            Class.forName("com.projectkorra.projectkorra.ProjectKorra");
            this.pluginPresent = true;
        } catch (final ClassNotFoundException ignored) {
            // Reached only when this plugin's class loader cannot load the main class; a loaded
            // plugin with that name still counts as present.
            final Plugin pk = Bukkit.getPluginManager()
                    .getPlugin("ProjectKorra");
            this.pluginPresent = pk != null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.pluginPresent = false;
    }

    /**
     * Returns true when this entity looks like a ProjectKorra-managed
     * bending entity and bending-entity protection is enabled.
     */
    public boolean isBendingEntity(final Entity entity) {
        try {
            if (!this.protectBendingEntities) return false;

            // This tests the entity object's runtime class in lower case, so any fully qualified
            // class name that contains projectkorra in any casing matches.
            final String className = entity.getClass().getName().toLowerCase();
            if (className.contains("projectkorra")) return true;

            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            // A single key in the projectkorra namespace is enough; the key's value and type are
            // never read.
            for (final NamespacedKey key : pdc.getKeys()) {
                if (key.getNamespace().equals("projectkorra")) return true;
            }

            // Unlike the class-name test, this tag match is case-sensitive and must equal
            // ProjectKorra exactly.
            if (entity.getScoreboardTags().contains("ProjectKorra")) return true;

            return false;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Each getter returns its field, and each catch fallback equals that field's initial default.
     */
    public boolean isProtectBendingEntities() {
        try {
            return protectBendingEntities;
        } catch (final Throwable ignored) {
            return true;
        }
    }

    public boolean isSkipInMobClear() {
        try {
            return skipInMobClear;
        } catch (final Throwable ignored) {
            return true;
        }
    }

    public boolean isSkipInEntityLimiter() {
        try {
            return skipInEntityLimiter;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    public boolean isPluginPresent() {
        try {
            return pluginPresent;
        } catch (final Throwable ignored) {
            return false;
        }
    }
}
