package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TinkersToolLevelingForgeIntegration extends AbstractForgeIntegration {

    /**
     * Distinct from tinkers_tool_levelling: the ids, config keys and probe classes all differ.
     */
    public static final String ID = "tinkertoollevelingmod";

    private final ForgeConfig config;
    private boolean loaded = false;

    public TinkersToolLevelingForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "tinkertoollevelingmod"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("slimeknights.toolleveling.TinkersToolLeveling");
        // loaded follows the enabled flag, default true, section before flat key. It is set after
        // the probe, so it stays false when the probe throws.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.tinkertoollevelingmod.enabled", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; }

    @Override
    public boolean isLoaded() { return loaded; }
}
