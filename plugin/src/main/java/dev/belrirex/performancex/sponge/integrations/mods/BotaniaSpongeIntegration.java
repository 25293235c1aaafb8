package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Bundled soft integration for Botania.
 *
 * <h3>What this class exposes</h3>
 *
 * - {@link #ENTITY_NAMESPACE} — the mod's entity namespace.
 * - {@code protectSparks()} — whether mana spark entities are protected.
 * - {@code protectPixies()} — separate toggle for pixies.
 */
public final class BotaniaSpongeIntegration extends AbstractSpongeIntegration {

  public static final String ID = "botania";

  /** Mod namespace owning Botania entities. */
  public static final String ENTITY_NAMESPACE = "botania";

  /**
   * Defaults of true apply until a successful tryEnable reads the config.
   */
  private boolean protectSparks = true;
  private boolean protectPixies = true;

  public BotaniaSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public void tryEnable() throws Throwable {
    try {
      // If neither class exists, the fallback's ClassNotFoundException escapes and loading fails.
      Class.forName("vazkii.botania.api.BotaniaAPI");
    } catch (ClassNotFoundException ignored) {
      // Fallback probe for versions without the BotaniaAPI class.
      Class.forName("vazkii.botania.common.BotaniaStats");
    }
    // Read after the probe, so flags change only when Botania is found; a null sub-config keeps
    // both true.
    SpongeConfig ic = integrationConfig();
    this.protectSparks = ic == null || ic.getBoolean("protect_sparks", true);
    this.protectPixies = ic == null || ic.getBoolean("protect_pixies", true);
    // Only protect_sparks is logged; protect_pixies is not.
    LOGGER.info("[PerformanceX] Botania integration active (protect_sparks="
        + this.protectSparks + ").");
  }

  public boolean protectSparks() {
    return protectSparks;
  }

  public boolean protectPixies() {
    return protectPixies;
  }
}
