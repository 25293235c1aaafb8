/*
 * Detects the terraforged mod by trying two possible main class names in order. It also holds two
 * settings: a chunk throttle in milliseconds and a flag for protecting structure entities.
 * tryEnable reads both settings before probing, so they update even when neither candidate class
 * exists. isTerraForgedWorld runs a similar probe against two chunk generator class names.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TerraForgedForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "terraforged";
    
    private final ForgeConfig config;
    /**
     * Holds 50 before tryEnable runs, and the same 50 applies when the key is absent.
     */
    private long worldgenChunkThrottleMs    = 50;
    private boolean protectGenStructureEntities = true;

    public TerraForgedForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "terraforged"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // getInt is used here, and its result widens to long on assignment.
        worldgenChunkThrottleMs      = integrationCfg != null
                ? integrationCfg.getInt("worldgen_chunk_throttle_ms", 50)
                : config.getInt("integrations.terraforged.worldgen_chunk_throttle_ms", 50);
        protectGenStructureEntities  = integrationCfg != null
                ? integrationCfg.getBoolean("protect_gen_structure_entities", true)
                : config.getBoolean("integrations.terraforged.protect_gen_structure_entities", true);
        // Each name is tried in order and the method returns on the first that loads. Only when
        // both fail does it throw, so the caller sees one ClassNotFoundException rather than one
        // per name.
        String[] candidates = {"com.terraforged.mod.TerraForged", "com.terraforged.fm.TerraForged"};
        for (String className : candidates) {
            try {
                Class.forName(className);
                return;
            } catch (ClassNotFoundException ignored) {}
        }
        throw new ClassNotFoundException("TerraForged main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public long getWorldgenChunkThrottleMs()   { return worldgenChunkThrottleMs; }
    public boolean protectGenStructureEntities() { return protectGenStructureEntities; }

    /**
     * The result depends only on whether either generator class can be loaded; no world object is
     * consulted. A missing class moves on to the next name, and any other Throwable from loading
     * yields false through the outer catch.
     */
    public boolean isTerraForgedWorld() {
        try {
            String[] candidates = {
                    "com.terraforged.mod.chunk.TerraChunkGenerator",
                    "com.terraforged.fm.chunk.TerraChunkGenerator"
            };
            for (String className : candidates) {
                try {
                    Class.forName(className);
                    return true;
                } catch (ClassNotFoundException ignored) {}
            }
            return false;
        } catch (Throwable ignored) { return false; }
    }
}
