/*
 * Wraps each module's own start and stop hooks (onEnable, onDisable) behind a guarded
 * enable/disable pair that keeps a volatile enabled flag and logs each outcome. A repeated enable
 * or disable returns at once. If onEnable throws, the flag stays false and onDisable is called to
 * undo any partial work. disable clears the flag even when onDisable throws. Subclasses share the
 * scheduler and config given to the constructor, and moduleConfig() narrows that config to the
 * section keyed by id().
 */
package dev.belrirex.performancex.fabric;

import java.util.logging.Logger;

/**
 * Base for all Fabric/Quilt modules, using {@link FabricScheduler} and {@link FabricConfig}.
 */
public abstract class FabricAbstractModule implements dev.belrirex.performancex.core.module.Module {

    protected static final Logger LOGGER = Logger.getLogger("PerformanceX");

    protected final FabricScheduler scheduler;
    protected final FabricConfig    config;

    /**
     * Written only by enable() and disable(); volatile so callers of isEnabled() on other threads
     * see the latest state.
     */
    private volatile boolean enabled = false;

    protected FabricAbstractModule(FabricScheduler scheduler, FabricConfig config) {
        this.scheduler = scheduler;
        this.config    = config;
    }

    // ── Module contract ───────────────────────────────────────────────────────

    @Override
    public final void enable() {
        if (enabled) return;
        try {
            onEnable();
            enabled = true;
            LOGGER.info("  + " + displayName());
        } catch (Throwable t) {
            LOGGER.warning("  x " + displayName() + " failed to enable: " + t.getMessage());
            // Best-effort rollback after a failed start; any error it throws is dropped so the
            // original failure is the one logged.
            try { onDisable(); } catch (Throwable ignored) {}
        }
    }

    @Override
    public final void disable() {
        if (!enabled) return;
        try {
            onDisable();
        } catch (Throwable t) {
            LOGGER.warning("  x " + displayName() + " error during disable: " + t.getMessage());
        } finally {
            // In finally so a module whose onDisable throws is still reported as disabled and can
            // be enabled again.
            enabled = false;
        }
    }

    @Override
    public final boolean isEnabled() { return enabled; }

    // ── Abstract lifecycle ────────────────────────────────────────────────────

    protected abstract void onEnable()  throws Exception;
    protected abstract void onDisable() throws Exception;

    /** Returns the config section for this module. */
    protected FabricConfig moduleConfig() {
        return config.moduleConfig(id());
    }

    @Override
    public String displayName() { return id(); }
}
