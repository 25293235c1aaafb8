package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Protects CC:Tweaked turtles, which carry persistent Lua state, from the entity limiter and mob
 * clearing.
 */
public final class CCTweakedSpongeIntegration extends AbstractSpongeIntegration {

  private boolean protectTurtles = true;
  private boolean protectInEntityLimiter = true;
  private boolean protectInMobClear = true;

  public CCTweakedSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return "cctweaked";
  }

  @Override
  public void tryEnable() throws Throwable {
    // Flags are read before the probe, so they take the configured values even when the probe
    // throws and the integration stays unloaded.
    final SpongeConfig ic = integrationConfig();
    this.protectTurtles = ic != null ? ic.getBoolean("protect_turtles", true) : true;
    this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
    this.protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;
    // Probe the ComputerCraft API class.
    Class.forName("dan200.computercraft.api.ComputerCraftAPI");
  }

  /**
   * These getters return the configured flags whether or not the integration is loaded.
   */
  public boolean protectTurtles() { return protectTurtles; }
  public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
  public boolean protectInMobClear() { return protectInMobClear; }

  /**
   * Returns true if {@code entity} is a CC:Tweaked turtle and turtle protection is on. Reads the
   * class name directly to avoid a compile-time dependency on CC:Tweaked internals.
   */
  public boolean isTurtleEntity(Object entity) {
    // With turtle protection off, or for a null entity, this is false without inspecting the
    // class.
    if (!protectTurtles || entity == null) return false;
    try {
      final String className = entity.getClass().getName();
      // Case-sensitive substring test on the fully qualified class name; both words must appear
      // somewhere in it.
      return className.contains("computercraft") && className.contains("turtle");
    } catch (Throwable ignored) {
      return false;
    }
  }
}
