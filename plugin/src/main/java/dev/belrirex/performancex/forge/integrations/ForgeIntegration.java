/*
 * Contract for a mod integration: its id, its mod id and its loaded state.
 */
package dev.belrirex.performancex.forge.integrations;

public interface ForgeIntegration {
    String id();
    String modId();
    boolean isLoaded();
}
