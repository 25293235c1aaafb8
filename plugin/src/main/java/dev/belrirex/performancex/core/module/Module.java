package dev.belrirex.performancex.core.module;

/**
 * Unit of functionality PerformanceX orchestrates. Each module is independently
 * enabled/disabled through configuration.
 */
public interface Module {

    /** Stable identifier — used as the config key. */
    String id();

    /** Human-friendly name for logs. */
    default String displayName() { return id(); }

    void enable();
    /**
     * In AbstractModule, disable() on a disabled module does nothing, so reload() then just
     * enables it.
     */
    default void reload() { disable(); enable(); }
    void disable();

    boolean isEnabled();
}
