/*
 * Detects the terralith mod and reads three flags: enabled, world-gen chunk throttling, and
 * structure entity protection. Each defaults to true when its key is absent. The main class must
 * load before any flag is assigned, and disable resets all three to false. The flags are then
 * exposed through isLoaded and two getters.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TerralithForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "terralith";
    
    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean throttleWorldGenChunks = false;
    private boolean protectStructureEntities = false;

    public TerralithForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "terralith"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // Checked first; throws ClassNotFoundException when the mod is missing.
        Class.forName("com.restonic4.terralith.Terralith");
        // Reads the flag from the integration section when integrationConfig returns one,
        // otherwise from integrations.terralith.enabled in the top-level config.
        loaded = integrationCfg != null ? integrationCfg.getBoolean("enabled", true) : config.getBoolean("integrations.terralith.enabled", true);
        // Read independently of loaded, so with enabled set to false and this key unset, this flag
        // is still true.
        throttleWorldGenChunks = integrationCfg != null
                ? integrationCfg.getBoolean("throttle_world_gen_chunks", true)
                : config.getBoolean("integrations.terralith.throttle_world_gen_chunks", true);
        protectStructureEntities = integrationCfg != null
                ? integrationCfg.getBoolean("protect_structure_entities", true)
                : config.getBoolean("integrations.terralith.protect_structure_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        // All three flags are cleared after the base cleanup, so every getter returns false until
        // the next successful tryEnable.
        loaded = false;
        throttleWorldGenChunks = false;
        protectStructureEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean throttleWorldGenChunks() {
        return throttleWorldGenChunks;
    }

    public boolean protectStructureEntities() {
        return protectStructureEntities;
    }
}
