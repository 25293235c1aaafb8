/*
 * Holds the loaded state and an entity-protection switch for one mod integration. Both are
 * assigned in tryEnable after the mod's class resolves, from the section config when it exists or
 * from integrations.golemsplus keys otherwise, and both become false on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GolemsPlusForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "golemsplus";

    private boolean loaded = false;
    /**
     * True before tryEnable, false after disable.
     */
    private boolean protectGolemEntities = true;

    public GolemsPlusForgeIntegration(final ForgeConfig config) {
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

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Assignments below happen only if this lookup succeeds.
        Class.forName("org.teacon.golemsplus.GolemsPlus");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.golemsplus.enabled", true);
        // Falls back to true when the key is absent, regardless of the enabled value.
        this.protectGolemEntities = ic != null ? ic.getBoolean("protect_golem_entities", true)
                : config.getBoolean("integrations.golemsplus.protect_golem_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Cleared after super.disable() together with loaded.
        this.protectGolemEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Reports the field alone. Check isLoaded too if enabled must gate it.
     */
    public boolean protectGolemEntities() {
        return this.protectGolemEntities;
    }

}
