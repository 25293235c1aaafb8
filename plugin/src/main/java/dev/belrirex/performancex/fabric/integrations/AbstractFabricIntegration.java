package dev.belrirex.performancex.fabric.integrations;

import dev.belrirex.performancex.fabric.FabricConfig;

import java.util.logging.Logger;

/**
 * PerformanceX — Fabric integration base class.
 *
 * <p>Every optional-mod integration on Fabric/Quilt extends this class.
 * Subclasses detect their mod at runtime (typically by loading one of its
 * classes) so no compile-time dependency on the mod's JAR is needed.</p>
 *
 * <p>The string returned by {@link #id()} is used to look up the
 * integration's own config section.</p>
 */
public abstract class AbstractFabricIntegration {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX/Integrations");

    /** True once {@link #enable(FabricConfig)} has completed {@link #tryEnable()} without error. */
    protected volatile boolean loaded = false;

    /** Root config passed at construction. */
    private FabricConfig config;
    /** This integration's own config section, set in initConfig(). */
    private FabricConfig integrationCfg;

    protected AbstractFabricIntegration(FabricConfig config) {
        this.config = config;
    }

    // ── Identity ──────────────────────────────────────────────────────────────

    /**
     * A stable string identifier for this integration, used as its config key.
     */
    public abstract String id();

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Attempts to load the integration. Any exception leaves it not loaded.
     */
    public abstract void tryEnable() throws Throwable;

    /** Reads the integration's config section, then calls {@link #tryEnable} and sets {@link #loaded}. */
    public void enable(FabricConfig rootConfig) {
        // Outside the try: an exception from the config lookup goes to the caller, not the log.
        initConfig(rootConfig);
        try {
            tryEnable();
            loaded = true;
        } catch (Throwable t) {
            // Throwable also covers NoClassDefFoundError from probing an absent mod. Only the
            // message is logged, and loaded keeps its old value.
            LOGGER.warning("Integration failed to load: " + id() + " — " + t.getMessage());
        }
    }

    /** Marks the integration as not loaded and drops its config section. */
    public void disable() {
        // Fields set by tryEnable keep their values; only the flag and section reference are
        // reset.
        loaded = false;
        integrationCfg = null;
    }

    public boolean isLoaded() { return loaded; }

    // ── Helpers for subclasses ────────────────────────────────────────────────

    /**
     * Returns the {@link FabricConfig} for this integration's sub-section, or
     * {@code null} if none has been loaded.
     */
    protected FabricConfig integrationConfig() { return integrationCfg; }

    /**
     * Called by {@link #enable} before {@link #tryEnable()} so that subclasses
     * can read their configuration section from {@link #integrationConfig()}.
     */
    protected void initConfig(FabricConfig rootConfig) {
        // The result depends on id(), so subclasses need a fixed id before enable runs.
        integrationCfg = rootConfig.modIntegrationConfig(id());
    }

    /**
     * Checks whether this integration wants to protect elements handled by the
     * given module, read from {@code modules.<moduleName>} in its config
     * section (default {@code true}).
     */
    public boolean isProtectedInModule(String moduleName) {
        // Null before enable, after disable, or when no section was found. Every module then
        // counts as protected.
        if (integrationCfg == null) return true; // default protected when not configurable
        // moduleName "entities" reads key "modules.entities".
        return integrationCfg.getBoolean("modules." + moduleName, true);
    }
}
