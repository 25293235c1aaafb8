/*
 * Registers a PerformanceXExpansion when enabled and unregisters it when disabled. The single live
 * instance is kept in a field between those two calls.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * PlaceholderAPI bridge. Registers the PerformanceX expansion on enable and
 * unregisters it reflectively on disable.
 */
public final class PlaceholderAPIIntegration extends AbstractIntegration {
    public static final String ID = "placeholderapi";

    /**
     * Typed as Object, so disable reaches unregister through reflection instead of a direct call.
     */
    private Object expansion;

    public PlaceholderAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlaceholderAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        PerformanceXExpansion exp = new PerformanceXExpansion(plugin);
        exp.register();
        // Assigned only after register returns, so a failed registration leaves the field null and
        // disable then skips unregistering.
        expansion = exp;
    }

    @Override
    protected void onDisable() throws Exception {
        if (expansion != null) {
            // Any failure from the lookup or the call is swallowed, and the field is cleared
            // either way, so a second disable does nothing.
            try { expansion.getClass().getMethod("unregister").invoke(expansion); } catch (Throwable ignored) {}
            expansion = null;
        }
    }
}
