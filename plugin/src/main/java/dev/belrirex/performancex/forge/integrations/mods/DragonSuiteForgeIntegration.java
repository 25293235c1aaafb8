package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dragon Suite integration.
 *
 * <p>Reads the enabled flag and the dragon entity protection flag from config.</p>
 */
public final class DragonSuiteForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dragonsuite";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;
    /**
     * Starts true, but disable() clears it, so after disable this reads false regardless of
     * config.
     */
    private boolean protectDragonEntities = true;

    public DragonSuiteForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dragonsuite";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Fails if the mod's main class is not on the classpath.
        Class.forName("com.dragonsuite.DragonsuiteMod");
        // Both flags fall back to flat integrations.dragonsuite.* keys when integrationConfig()
        // returns null, and both default to true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dragonsuite.enabled", true);
        protectDragonEntities = ic != null
                ? ic.getBoolean("protect_dragon_entities", true)
                : config.getBoolean("integrations.dragonsuite.protect_dragon_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Cleared along with loaded, so callers see no entity protection once the integration is
        // disabled.
        protectDragonEntities = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Whether Dragon Suite entities should be protected; read from config
     * {@code integrations.dragonsuite.protect_dragon_entities}.
     */
    public boolean protectDragonEntities() {
        return protectDragonEntities;
    }
}
