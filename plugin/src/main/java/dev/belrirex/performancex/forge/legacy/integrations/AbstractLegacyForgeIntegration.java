package dev.belrirex.performancex.forge.legacy.integrations;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;

/**
 * Base implementation. Subclasses implement {@link #tryEnable()} which wires
 * the integration into whatever it needs.
 */
public abstract class AbstractLegacyForgeIntegration implements LegacyForgeIntegration {

    /**
     * This is set to true only by the manager, after tryEnable returns. It is volatile so readers
     * on other threads see the latest value.
     */
    protected volatile boolean loaded = false;
    private LegacyForgeConfig integrationConfig;

    @Override
    public boolean isLoaded() { return loaded; }

    /**
     * Perform the actual wiring. Throw to abort - the manager will swallow the
     * exception and leave the integration disabled.
     */
    public abstract void tryEnable() throws Throwable;

    /**
     * Clearing the config means isProtectedInModule falls back to true after disabling.
     */
    public void disable() {
        loaded = false;
        integrationConfig = null;
    }

    /** Called by the manager before {@link #tryEnable()}. */
    public void initConfig(LegacyForgeConfig rootConfig) {
        // The result may be null when this id has no section; the manager and the gate below both
        // treat null as "use defaults".
        this.integrationConfig = rootConfig.modIntegrationConfig(id());
    }

    /** Accessor for subclasses to read their own nested keys. */
    protected LegacyForgeConfig integrationConfig() {
        return integrationConfig;
    }

    /**
     * Default-on gate: returns true unless the named module key is explicitly
     * {@code false} in this integration's {@code modules} section, or when
     * there is no integration config at all.
     */
    public boolean isProtectedInModule(String moduleName) {
        // With no config, every module counts as protected.
        if (integrationConfig == null) return true;
        return integrationConfig.getBoolean("modules." + moduleName, true);
    }
}
