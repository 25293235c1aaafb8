/*
 * Identifies Cobblemon Pokemon entities so that entity limiting, mob clearing and AI throttling
 * can exempt them. tryEnable reads four flags, then loads the mod's main class as a presence check
 * and loads the entity class. isPokemonEntity does an instance test against that class, and
 * disable clears the class, so the test returns false until enabling succeeds again.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Legacy Forge Cobblemon integration.
 *
 * <p>Protects Cobblemon Pokemon entities in EntityLimiter, MobClear,
 * and AiThrottler. Uses reflection to avoid hard compile-time dependency on Cobblemon.
 */
public final class LegacyCobblemonForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "cobblemon";

    private final LegacyForgeConfig config;
    private boolean protectPokemonEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;
    private boolean protectInAiThrottler = true;
    private Class<?> pokemonEntityClass;

    public LegacyCobblemonForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "cobblemon"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        // Without an integration section, only this flag reads a global key under
        // integrations.cobblemon, and the three scope flags fall back to a fixed true.
        protectPokemonEntities = integrationCfg != null
                ? integrationCfg.getBoolean("protect_pokemon_entities", true)
                : config.getBoolean("integrations.cobblemon.protect_pokemon_entities", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;
        protectInAiThrottler = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_ai_throttler", true) : true;

        // Verify Cobblemon is present
        Class.forName("com.cobblemon.mod.common.Cobblemon");
        // Reached only if the presence check above loaded. A failure at either lookup throws out
        // of tryEnable and leaves pokemonEntityClass unchanged.
        pokemonEntityClass = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity");
    }

    @Override
    public void disable() {
        super.disable();
        pokemonEntityClass = null;
    }

    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }
    public boolean protectInAiThrottler() { return protectInAiThrottler; }

    public boolean isPokemonEntity(Entity entity) {
        // Returns false while the flag is off, for a null entity, or when no class is held, which
        // is the case before enabling or after disable.
        if (!protectPokemonEntities || entity == null || pokemonEntityClass == null) return false;
        try {
            return pokemonEntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
