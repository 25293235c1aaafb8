/*
 * Checks that the mod's API class loads and then holds two settings: an enabled flag that isLoaded
 * reports, and whether train entities should be protected. tryEnable reads both from the
 * integration's section when one exists, else from the global integrations.railcraft keys, and
 * disable sets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RailcraftForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "railcraft";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so protectTrainEntities() reports true before tryEnable has run; after disable
     * it stays false until a later tryEnable gets past the class check and reads the setting
     * again.
     */
    private boolean protectTrainEntities = true;

    public RailcraftForgeIntegration(ForgeConfig config) {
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
        ForgeConfig ic = integrationConfig();
        // Throws when Railcraft is absent. Both flags are read afterwards.
        Class.forName("mods.railcraft.api.core.RailcraftConstantsAPI");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.railcraft.enabled", true);
        protectTrainEntities = ic != null
                ? ic.getBoolean("protect_train_entities", true)
                : config.getBoolean("integrations.railcraft.protect_train_entities", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; protectTrainEntities = false; }
    @Override
    public boolean isLoaded() { return loaded; }
    public boolean protectTrainEntities() { return protectTrainEntities; }
}
