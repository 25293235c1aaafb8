/*
 * Reports Quark as loaded once the class named by SENTINEL can be loaded; the constructor ignores
 * its config. id and modId both return quark_forge, and disable sets loaded back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration for the Quark mod.
 */
public final class QuarkForgeIntegration extends AbstractForgeIntegration {

    private static final String SENTINEL = "vazkii.quark.base.Quark";

    @SuppressWarnings("unused")
    public QuarkForgeIntegration(ForgeConfig config) { }

    @Override
    public String id() {
        return "quark_forge";
    }

    @Override
    public String modId() {
        return "quark_forge";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName verifies Quark's Forge main class is on the classpath.
        Class.forName(SENTINEL);
        // Reached only after Class.forName succeeds, so loaded stays unset when the class is
        // missing.
        loaded = true;
    }

    @Override
    public void disable() {
        loaded = false;
    }
}
