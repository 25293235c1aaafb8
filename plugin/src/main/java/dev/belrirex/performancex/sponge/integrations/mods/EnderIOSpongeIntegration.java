package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * EnderIO soft integration.
 *
 * Lets operators protect EnderIO-owned entities and opt them out of the entity limiter and mob
 * clearing.
 */
public final class EnderIOSpongeIntegration extends AbstractSpongeIntegration {

  private boolean protectEntities = true;
  private boolean protectInEntityLimiter = true;
  private boolean protectInMobClear = true;

  public EnderIOSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return "enderio";
  }

  @Override
  public void tryEnable() throws Throwable {
    // Flags are read before the probe, so they take config values even when EnderIO is absent.
    final SpongeConfig ic = integrationConfig();
    this.protectEntities = ic != null ? ic.getBoolean("protect_entities", true) : true;
    this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
    this.protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;
    Class.forName("com.enderio.EnderIO");
  }

  public boolean protectEntities() { return protectEntities; }
  public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
  public boolean protectInMobClear() { return protectInMobClear; }

  /**
   * Returns true if the given entity is an EnderIO-owned entity that should be skipped by
   * protection modules.
   */
  public boolean isEnderIOEntity(Object entity) {
    // With protection off, or for a null entity, this is false without inspecting the class.
    if (!protectEntities || entity == null) return false;
    try {
      // Case-sensitive substring test on the fully qualified class name.
      return entity.getClass().getName().contains("enderio");
    } catch (Throwable ignored) {
      return false;
    }
  }
}
