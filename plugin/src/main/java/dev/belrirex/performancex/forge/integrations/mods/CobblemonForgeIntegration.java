/*
 * Detects Cobblemon and lets callers ask whether an entity is a Pokémon, or an owned one.
 * tryEnable reads five switches, then uses reflection to resolve the mod's main class, its entity
 * class and an owner getter. isPokemonEntity and isOwnedPokemon rely on those cached handles.
 * disable drops the handles, so both checks answer false until tryEnable succeeds again. The skip
 * flags are only stored here and exposed for other code to read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

public final class CobblemonForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cobblemon";

    private final ForgeConfig config;

    /**
     * These defaults of true hold until tryEnable runs, and disable does not reset them.
     */
    private boolean protectPokemonEntities = true;
    private boolean protectOwnedPokemon = true;
    private boolean skipInMobClear = true;
    private boolean skipInEntityLimiter = true;
    private boolean skipInAiThrottler = true;

    private Class<?> cobblemonClass;
    private Class<?> pokemonEntityClass;
    /**
     * Stays null when neither getter name exists, which makes isOwnedPokemon answer false for
     * every entity.
     */
    private Method getOwnerUUIDMethod;

    public CobblemonForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cobblemon";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The switches are read before the class lookups, so they keep their new values even if a
        // lookup below throws.
        this.protectPokemonEntities = ic != null ? ic.getBoolean("protect_pokemon_entities", true) : config.getBoolean("integrations.cobblemon.protect_pokemon_entities", true);
        this.protectOwnedPokemon = ic != null ? ic.getBoolean("protect_owned_pokemon", true) : config.getBoolean("integrations.cobblemon.protect_owned_pokemon", true);
        // Unlike the two protection switches, these three have no global-config fallback: without
        // an integration section they are simply true.
        this.skipInMobClear = ic != null ? ic.getBoolean("skip_in_mob_clear", true) : true;
        this.skipInEntityLimiter = ic != null ? ic.getBoolean("skip_in_entity_limiter", true) : true;
        this.skipInAiThrottler = ic != null ? ic.getBoolean("skip_in_ai_throttler", true) : true;

        // Class.forName throws ClassNotFoundException when the mod is absent, which ends tryEnable
        // before the owner getter is looked up.
        cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
        pokemonEntityClass = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity");

        try {
            // Tries getOwnerUUID first and falls back to getOwnerUuid. If neither exists the
            // exception is swallowed and enabling still completes.
            getOwnerUUIDMethod = pokemonEntityClass.getMethod("getOwnerUUID");
        } catch (NoSuchMethodException e) {
            try {
                getOwnerUUIDMethod = pokemonEntityClass.getMethod("getOwnerUuid");
            } catch (NoSuchMethodException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        cobblemonClass = null;
        pokemonEntityClass = null;
        getOwnerUUIDMethod = null;
    }

    public boolean protectPokemonEntities() {
        return protectPokemonEntities;
    }

    public boolean protectOwnedPokemon() {
        return protectOwnedPokemon;
    }

    public boolean skipInMobClear() {
        return skipInMobClear;
    }

    public boolean skipInEntityLimiter() {
        return skipInEntityLimiter;
    }

    public boolean skipInAiThrottler() {
        return skipInAiThrottler;
    }

    public boolean isPokemonEntity(Entity entity) {
        // Answers false when protection is off, the entity is null, or no entity class is cached
        // (tryEnable never succeeded, or disable ran).
        if (!protectPokemonEntities || entity == null || pokemonEntityClass == null) {
            return false;
        }

        try {
            return pokemonEntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isOwnedPokemon(Entity entity) {
        // Goes through isPokemonEntity, so turning off protect_pokemon_entities also turns off
        // this check.
        if (!protectOwnedPokemon || !isPokemonEntity(entity) || getOwnerUUIDMethod == null) {
            return false;
        }

        try {
            // Any non-null owner value counts as owned. A reflective failure, such as the getter
            // itself throwing, is treated as not owned.
            Object ownerUUID = getOwnerUUIDMethod.invoke(entity);
            return ownerUUID != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
