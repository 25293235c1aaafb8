package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Natura.
 *
 * <p>Enabled gate allows PerformanceX to skip if not installed.</p>
 */
public final class NaturaForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "natura";

    private final ForgeConfig config;

    private boolean loaded = false;
    private boolean protectNaturaCreatureEntities = false;

    public NaturaForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("mcp.mobius.natura.Natura");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
            ? cfg.getBoolean("enabled", true)
            : config.getBoolean("integrations.natura.enabled", true);

        // The config default is true while the field starts as false. The accessor returns false
        // until tryEnable has read the key.
        this.protectNaturaCreatureEntities = cfg != null
            ? cfg.getBoolean("protect_natura_creature_entities", true)
            : config.getBoolean("integrations.natura.protect_natura_creature_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Both flags drop to false on disable, and both accessors report false until the next
        // tryEnable.
        this.protectNaturaCreatureEntities = false;
    }

    /** Whether Natura is loaded and enabled. */
    @Override
    public boolean isLoaded() { return loaded; }

    // ── Config accessors ────────────────────────────────────────────────────

    public boolean protectNaturaCreatureEntities() { return protectNaturaCreatureEntities; }
}
