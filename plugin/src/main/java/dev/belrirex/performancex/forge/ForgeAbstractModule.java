/*
 * Gives every module one enable/disable lifecycle. The final enable and disable methods check the
 * volatile enabled flag, call the subclass hooks onEnable and onDisable, and log the result, so a
 * subclass supplies only the two hooks plus the scheduler and config it is given.
 */
package dev.belrirex.performancex.forge;

import dev.belrirex.performancex.core.module.Module;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for all modules on Forge / NeoForge.
 * Uses {@link ForgeScheduler} for task scheduling.
 */
public abstract class ForgeAbstractModule implements Module {

    protected static final Logger LOGGER = LogManager.getLogger("PerformanceX");

    protected final ForgeScheduler scheduler;
    protected final ForgeConfig    config;

    /**
     * Volatile because /px commands and server start and stop can read or flip it from different
     * call paths.
     */
    private volatile boolean enabled;

    protected ForgeAbstractModule(ForgeScheduler scheduler, ForgeConfig config) {
        this.scheduler = scheduler;
        this.config    = config;
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public final void enable() {
        if (enabled) return;
        try {
            onEnable();
            enabled = true;
            LOGGER.info("  + {}", displayName());
        } catch (Throwable t) {
            LOGGER.error("  x {} failed to enable: {}", displayName(), t.getMessage());
            // A failed onEnable leaves enabled false, so onDisable runs here to undo any partial
            // setup; its own errors are swallowed so only the first failure is logged.
            try { onDisable(); } catch (Throwable ignored) {}
        }
    }

    @Override
    public final void disable() {
        if (!enabled) return;
        try {
            onDisable();
        } catch (Throwable t) {
            LOGGER.error("  x {} error during disable: {}", displayName(), t.getMessage());
        } finally {
            // Set in finally so a throwing onDisable still leaves the module marked disabled.
            enabled = false;
        }
    }

    @Override
    public final boolean isEnabled() { return enabled; }

    protected abstract void onEnable() throws Exception;
    protected abstract void onDisable() throws Exception;
}
