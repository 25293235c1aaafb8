/*
 * Contract for a third-party plugin coupling: identity, lifecycle calls and an enabled-state
 * query.
 */
package dev.belrirex.performancex.core.integration;

/** Third-party plugin coupling. */
public interface Integration {
    String pluginName();
    String id();

    void enable();
    void disable();
    boolean isEnabled();
}
