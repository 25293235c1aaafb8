/*
 * Holds two switches for one mod integration: whether it is loaded and whether animated entities
 * are protected. Both are set in tryEnable only after the mod's class resolves, read from the
 * section config when present or from integrations.geckolib keys otherwise, and both drop to false
 * on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GeckoLibForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "geckolib";

    private boolean loaded = false;
    /**
     * False before a successful tryEnable and after disable.
     */
    private boolean protectAnimatedEntities = false;

    public GeckoLibForgeIntegration(final ForgeConfig config) {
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
        // On ClassNotFoundException neither assignment below runs.
        Class.forName("software.bernie.geckolib.GeckoLib");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.geckolib.enabled", true);
        // A separate key from enabled. Setting enabled false leaves this at its own value, true by
        // fallback.
        this.protectAnimatedEntities = ic != null ? ic.getBoolean("protect_animated_entities", true)
                : config.getBoolean("integrations.geckolib.protect_animated_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Reset together with loaded after the base class's disable.
        this.protectAnimatedEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns the stored flag without consulting isLoaded.
     */
    public boolean protectAnimatedEntities() {
        return this.protectAnimatedEntities;
    }

}
