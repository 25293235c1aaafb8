/*
 * Marks the GoblinTraders integration as loaded when the mod's main class resolves and its enabled
 * setting is true; isLoaded returns the stored flag and disable clears it once the base disable
 * has run.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GoblinTradersForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "goblintraders";

    private boolean loaded = false;

    public GoblinTradersForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    /**
     * Prefers the integration's section key enabled. Otherwise it reads
     * integrations.goblintraders.enabled, and both default to true.
     */
    @Override
    public void tryEnable() throws Throwable {
        // Fetched before the class lookup but used only after it succeeds; when non-null, its
        // enabled key decides the result and the global config is not read at all.
        final ForgeConfig ic = integrationConfig();
        // Fails with ClassNotFoundException when the GoblinTraders class cannot be found.
        Class.forName("com.mrcrayfish.goblintraders.GoblinTraders");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.goblintraders.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
