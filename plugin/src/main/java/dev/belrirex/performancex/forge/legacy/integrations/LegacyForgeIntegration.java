package dev.belrirex.performancex.forge.legacy.integrations;

/**
 * Contract for a mod-integration. An integration owns the wiring that lets
 * the rest of PerformanceX cooperate with one specific third-party mod.
 */
public interface LegacyForgeIntegration {

    /** Short id of the integration. */
    String id();

    /** The mod id the integration targets. */
    String modId();

    /** True if the integration is currently enabled. */
    boolean isLoaded();
}
