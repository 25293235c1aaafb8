/*
 * Turns the integration on according to two config flags, enabled and exclude_terminal_tiles,
 * which both default to true. Each flag is read from the integration's section when one exists,
 * and otherwise from a dotted key on the root config. isLoaded reports the enabled flag, and
 * excludeTerminalTiles reports the second flag. disable sets both flags back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IntegratedTerminalsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "integratedterminals";
    
    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean excludeTerminalTiles = false;

    public IntegratedTerminalsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "integratedterminals";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationSection = integrationConfig();
        // This runs before both flags are assigned, so a missing class leaves them as they were.
        Class.forName("org.cyclops.integratedterminals.IntegratedTerminals");
        // A section is read with the short key "enabled". Without a section, the full path under
        // integrations.integratedterminals is read from the root config.
        loaded = integrationSection != null 
            ? integrationSection.getBoolean("enabled", true)
            : config.getBoolean("integrations.integratedterminals.enabled", true);
        excludeTerminalTiles = integrationSection != null 
            ? integrationSection.getBoolean("exclude_terminal_tiles", true)
            : config.getBoolean("integrations.integratedterminals.exclude_terminal_tiles", true);
    }
    
    @Override
    public void disable() {
        super.disable();
        // Clearing the flag here makes isLoaded false again after disable, as it is before
        // tryEnable.
        loaded = false;
        excludeTerminalTiles = false;
    }
    
    /**
     * Reports the configured enabled flag once the class probe passed. It is false before
     * tryEnable.
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
    
    public boolean excludeTerminalTiles() {
        return excludeTerminalTiles;
    }
}
