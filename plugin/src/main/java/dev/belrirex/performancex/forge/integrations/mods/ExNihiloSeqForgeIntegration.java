/*
 * Detects Ex Nihilo Sequentia and, after the class lookup, reads two settings: the enabled flag
 * behind isLoaded and excludeSieveTiles, which callers can query. Each is taken from
 * integrationConfig() when that is non-null, else from the matching integrations.exnihilosequentia
 * key in the global config; both default to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ExNihiloSeqForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "exnihilosequentia";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Reports false until tryEnable succeeds, even though the configured default is true, and
     * returns to false on disable.
     */
    private boolean excludeSieveTiles = false;

    public ExNihiloSeqForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "exnihilosequentia";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before either flag is set.
        Class.forName("exnihilosequentia.ExNihiloSequentia");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.exnihilosequentia.enabled", true);
        
        // Read independently of loaded, so excludeSieveTiles can be true while isLoaded is false.
        this.excludeSieveTiles = ic != null
            ? ic.getBoolean("exclude_sieve_tiles", true)
            : config.getBoolean("integrations.exnihilosequentia.exclude_sieve_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        this.excludeSieveTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeSieveTiles() {
        return excludeSieveTiles;
    }
}
