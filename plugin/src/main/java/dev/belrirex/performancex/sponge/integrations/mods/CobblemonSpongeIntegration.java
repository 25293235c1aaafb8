package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Bundled soft integration for Cobblemon.
 *
 * <h3>What this class exposes</h3>
 *
 * - {@link #ENTITY_NAMESPACE} — {@code "cobblemon"}, the mod's entity namespace.
 * - {@code protectPokemon()} — whether Pokémon entities are protected.
 * - {@code protectPokeballEntities()} — whether Poké Ball entities are protected.
 */
public final class CobblemonSpongeIntegration extends AbstractSpongeIntegration {

  public static final String ID = "cobblemon";

  /** Mod namespace owning Cobblemon entities. */
  public static final String ENTITY_NAMESPACE = "cobblemon";

  /**
   * Both flags are true until a successful tryEnable reads the config.
   */
  private boolean protectPokemon = true;
  private boolean protectPokeballEntities = true;

  public CobblemonSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public void tryEnable() throws Throwable {
    // The probe runs first, so config is read only when Cobblemon is found.
    Class.forName("com.cobblemon.mod.common.Cobblemon");
    SpongeConfig ic = integrationConfig();
    // No sub-config means true.
    this.protectPokemon = ic == null || ic.getBoolean("protect_pokemon", true);
    this.protectPokeballEntities = ic == null || ic.getBoolean("protect_pokeball_entities", true);
    // Only protect_pokemon is logged; protect_pokeball_entities is not.
    LOGGER.info("[PerformanceX] Cobblemon integration active (protect_pokemon="
        + this.protectPokemon + ").");
  }

  public boolean protectPokemon() {
    return protectPokemon;
  }

  public boolean protectPokeballEntities() {
    return protectPokeballEntities;
  }
}
