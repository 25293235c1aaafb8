package dev.belrirex.performancex.sponge;

import java.util.logging.Logger;

import org.spongepowered.api.Sponge;

/**
 * Base class for all PerformanceX Sponge modules.
 *
 * Provides:
 *   - lifecycle isolation: a crash in onEnable never tears down the plugin
 *   - scoped config via {@link #moduleConfig()}
 *   - event listener registration with Sponge's event manager
 */
public abstract class SpongeAbstractModule implements dev.belrirex.performancex.core.module.Module {

    protected static final Logger LOGGER = Logger.getLogger("PerformanceX");

    protected final SpongeScheduler scheduler;
    protected final SpongeConfig config;

    /**
     * Volatile so that isEnabled reads on other threads see the latest lifecycle state.
     */
    private volatile boolean enabled = false;

    protected SpongeAbstractModule(SpongeScheduler scheduler, SpongeConfig config) {
        this.scheduler = scheduler;
        this.config = config;
    }

    // ── Module lifecycle ──────────────────────────────────────────────────────

    @Override
    public final void enable() {
        // Repeated enable calls return here without running onEnable again.
        if (enabled) return;
        try {
            onEnable();
            // The flag is set only after onEnable returns normally, so a module that throws stays
            // disabled.
            enabled = true;
            LOGGER.info("  + " + displayName());
        } catch (Throwable t) {
            LOGGER.warning("  x " + displayName() + " failed to enable: " + t.getMessage());
            // A failed enable leaves the flag false, so disable() will later do nothing. This call
            // is the only cleanup for a partial onEnable, and its own errors are dropped.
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
            // The flag is cleared even when onDisable throws, so the module can be enabled again
            // afterwards.
            enabled = false;
        }
    }

    @Override
    public final boolean isEnabled() { return enabled; }

    @Override
    public String displayName() { return id(); }

    // ── Abstract lifecycle — subclasses implement these ───────────────────────

    protected abstract void onEnable() throws Exception;
    protected abstract void onDisable() throws Exception;

    // ── Config ────────────────────────────────────────────────────────────────

    /** Returns a config scoped to this module's id. */
    protected SpongeConfig moduleConfig() {
        // Each call builds a new scoped config and rereads modules/<id>.yml.
        return config.moduleConfig(id());
    }

    // ── Event registration ────────────────────────────────────────────────────

    /**
     * Registers a Sponge event listener object.
     * Uses Sponge.eventManager() under the hood.
     */
    protected void registerListeners(Object listener) {
        try {
            // Listeners are owned by the scheduler's plugin container. A failure is logged and the
            // module carries on without them.
            Sponge.eventManager().registerListeners(
                    scheduler.getContainer(),
                    listener
            );
        } catch (Throwable t) {
            LOGGER.warning("[" + id() + "] Failed to register event listeners: " + t.getMessage());
        }
    }

    /** Unregisters a previously registered listener. */
    protected void unregisterListeners(Object listener) {
        try {
            Sponge.eventManager().unregisterListeners(listener);
        } catch (Throwable ignored) {}
    }
}
