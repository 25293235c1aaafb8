/*
 * Flags EnderIO entities so that entity limiting and mob clearing can skip them. tryEnable reads
 * three flags and then confirms that the mod's main class loads. isEnderIOEntity looks up the
 * registered type id of the entity and accepts it when the id is in the enderio namespace.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class LegacyEnderIOForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "enderio";

    private final LegacyForgeConfig config;
    private boolean protectEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    public LegacyEnderIOForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "enderio"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        // Without an integration section, this flag reads the global key under
        // integrations.enderio, and the scope flags default to true.
        protectEntities = integrationCfg != null
                ? integrationCfg.getBoolean("protect_entities", true)
                : config.getBoolean("integrations.enderio.protect_entities", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;
        // Runs after the flags are read, so if the class is missing, tryEnable throws but the new
        // flag values stay in place.
        Class.forName("com.enderio.EnderIO"); // presence check
    }

    @Override
    public void disable() { super.disable(); }

    public boolean protectEntities() { return protectEntities; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    public boolean isEnderIOEntity(Entity entity) {
        if (!protectEntities || entity == null) return false;
        try {
            // For example, a type id printing as enderio:something matches. A null key or any
            // exception from the registry lookup counts as no match.
            Object key = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
            return key != null && key.toString().startsWith("enderio:");
        } catch (Throwable ignored) { return false; }
    }
}
