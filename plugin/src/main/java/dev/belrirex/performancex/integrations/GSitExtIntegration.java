package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Integration for GSit (extensions module).
 *
 * <p>Detects sitting entities through the GSit API with fallback PDC, scoreboard tag and
 * metadata checks, and exposes toggles for culling and mob clear protection.</p>
 */
public final class GSitExtIntegration extends AbstractIntegration {

    public static final String ID = "gsit-ext";

    /** PersistentDataContainer namespace marker used by GSit. */
    private static final String GSIT_NAMESPACE = "gsit";

    // Reflection handles (populated on enable)
    private Method getInstance;
    private Method getSitAPI;
    private Method isSittingEnt;

    // Toggles
    private volatile boolean skipSittingEntitiesFromCulling = true;
    private volatile boolean skipSittingEntitiesFromMobClear = true;

    public GSitExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GSit";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Toggles are read before any reflection, so they keep their configured values even if
        // class loading fails. Missing keys default to true.
        skipSittingEntitiesFromCulling = getConfig().getBoolean("skip_sitting_entities_from_culling", true);
        skipSittingEntitiesFromMobClear = getConfig().getBoolean("skip_sitting_entities_from_mob_clear", true);

        Class<?> gSitCls = loadGSitClass();
        getInstance = gSitCls.getMethod("getInstance");
        Object inst = getInstance.invoke(null);
        if (inst == null) {
            throw new Exception("GSit getInstance() returned null");
        }
        // The method is resolved on the instance's runtime class rather than on gSitCls.
        getSitAPI = inst.getClass().getMethod("getSitAPI");
        Object sitApi = getSitAPI.invoke(inst);
        // A null sit API or a missing isSitting(Entity) leaves isSittingEnt null. Enabling still
        // succeeds, and isSittingEntity then relies on its fallback tiers.
        if (sitApi != null) {
            try {
                isSittingEnt = sitApi.getClass().getMethod("isSitting", Entity.class);
            } catch (NoSuchMethodException e) {
                isSittingEnt = null;
            }
        }
        debug("GSit class: " + gSitCls.getName() + ", isSitting(Entity): " + (isSittingEnt != null ? "found" : "unavailable"));
    }

    @Override
    protected void onDisable() throws Exception {
        getInstance = null;
        getSitAPI = null;
        isSittingEnt = null;
    }

    private Class<?> loadGSitClass() throws ClassNotFoundException {
        // GSitPlugin is tried first and GSit second. If neither loads, the second
        // ClassNotFoundException propagates and aborts enabling.
        try {
            return Class.forName("dev.geco.gsit.GSitPlugin");
        } catch (ClassNotFoundException e1) {
            return Class.forName("dev.geco.gsit.GSit");
        }
    }

    /**
     * Checks whether the given entity is associated with an active GSit sit.
     *
     * <p>Detection tiers, in order:</p>
     * <ol>
     *   <li><b>Reflection API</b> — {@code isSitting(Entity)} via {@link #isSittingEnt}.</li>
     *   <li><b>PDC namespace</b> — Inspects the entity's {@link PersistentDataContainer} for
     *       keys with namespace {@value #GSIT_NAMESPACE}.</li>
     *   <li><b>Scoreboard tag</b> — Checks {@link Entity#getScoreboardTags()} for any tag
     *       containing {@value #GSIT_NAMESPACE} (case-insensitive).</li>
     *   <li><b>Metadata</b> — Checks {@link Entity#hasMetadata(String)} for the "gsit"
     *       metadata key.</li>
     * </ol>
     *
     * @param entity the entity to check.
     * @return {@code true} if the entity is owned by a GSit sit, {@code false} otherwise.
     */
    public boolean isSittingEntity(Entity entity) {
        if (entity == null) return false;

        // --- Tier 1: Reflection-based API check ---
        if (getInstance != null && getSitAPI != null && isSittingEnt != null) {
            try {
                Object inst = getInstance.invoke(null);
                Object sitApi = getSitAPI.invoke(inst);
                if (sitApi != null) {
                    Object result = isSittingEnt.invoke(sitApi, entity);
                    if (result instanceof Boolean && (Boolean) result) {
                        return true;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // --- Tier 2: PersistentDataContainer namespace check ---
        try {
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                // The namespace must equal "gsit" exactly.
                if (GSIT_NAMESPACE.equals(key.getNamespace())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        // --- Tier 3: Scoreboard tag check ---
        try {
            Set<String> tags = entity.getScoreboardTags();
            if (tags != null) {
                for (String tag : tags) {
                    // Unlike tier 2, this is a substring match after lowercasing, so a tag such as
                    // "MyGSitSeat" also matches.
                    if (tag != null && tag.toLowerCase().contains(GSIT_NAMESPACE)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // --- Tier 4: Metadata check ---
        try {
            // This is an exact metadata key lookup, with no substring or case folding.
            if (entity.hasMetadata(GSIT_NAMESPACE)) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    // ------------------------------------------------------------------
    // Toggle accessors
    // ------------------------------------------------------------------

    /**
     * Whether to skip entity culling for sitting entities.
     *
     * @return {@code true} if sitting entities should be exempt from culling.
     */
    public boolean isSkipSittingEntitiesFromCulling() {
        return skipSittingEntitiesFromCulling;
    }

    /**
     * Whether to skip mob clearing for sitting entities.
     *
     * @return {@code true} if sitting entities should be exempt from mob clear.
     */
    public boolean isSkipSittingEntitiesFromMobClear() {
        return skipSittingEntitiesFromMobClear;
    }
}
