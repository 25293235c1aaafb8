/*
 * Holds the loaded state and a gravestone-entity protection switch for one mod integration.
 * tryEnable probes the mod's class, then reads both flags from the section config or from
 * integrations.gravestone keys, and disable clears both after the base class's disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GravestoneForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "gravestone";

    private boolean loaded = false;
    /**
     * Initial true differs from the false that disable leaves behind.
     */
    private boolean protectGravestoneEntities = true;

    public GravestoneForgeIntegration(final ForgeConfig config) {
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
        // This probe guards both assignments below, so a missing class changes neither field.
        Class.forName("com.b1n_ry.yigd.YigdMod");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.gravestone.enabled", true);
        // Evaluated separately from enabled. With ic null and only enabled=false set globally,
        // loaded is false and this is true.
        this.protectGravestoneEntities = ic != null ? ic.getBoolean("protect_gravestone_entities", true)
                : config.getBoolean("integrations.gravestone.protect_gravestone_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Reset with loaded, so no protection flag survives disable.
        this.protectGravestoneEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns the stored value without checking isLoaded.
     */
    public boolean protectGravestoneEntities() {
        return this.protectGravestoneEntities;
    }

}
