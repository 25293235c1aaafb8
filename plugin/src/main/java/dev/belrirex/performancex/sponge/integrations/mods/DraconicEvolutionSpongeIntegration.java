package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Protects Draconic Evolution items from item cleanup and exposes an extended despawn time for
 * them.
 */
public final class DraconicEvolutionSpongeIntegration extends AbstractSpongeIntegration {

  private boolean protectItems = true;
  private boolean protectFromItemClear = true;
  private int extendedDespawnSeconds = 300;

  public DraconicEvolutionSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return "draconicevolution";
  }

  @Override
  public void tryEnable() throws Throwable {
    // Flags are read before the probe, so they update even when Draconic Evolution is absent.
    final SpongeConfig ic = integrationConfig();
    this.protectItems = ic != null ? ic.getBoolean("protect_items", true) : true;
    this.protectFromItemClear = ic != null ? ic.getBoolean("protect_from_item_clear", true) : true;
    // Taken as given: zero or negative values are not checked or clamped here.
    this.extendedDespawnSeconds = ic != null ? ic.getInt("extended_despawn_seconds", 300) : 300;
    Class.forName("com.brandon3055.draconicevolution.DraconicEvolution");
  }

  public boolean protectItems() { return protectItems; }
  public boolean protectFromItemClear() { return protectFromItemClear; }
  public int extendedDespawnSeconds() { return extendedDespawnSeconds; }

  /**
   * Returns true if the given item-entity wraps a Draconic Evolution item. The caller can then
   * skip culling or set a longer despawn timer on this item.
   */
  public boolean isDraconicItem(Object itemEntity) {
    // Only protectItems gates this check; protectFromItemClear is not consulted here.
    if (!protectItems || itemEntity == null) return false;
    try {
      final String className = itemEntity.getClass().getName();
      // Case-sensitive substring test on the fully qualified class name.
      if (className.contains("draconicevolution")) return true;
      // Falls back to the entity's string form, so the result depends on what its toString
      // includes.
      final String itemStr = itemEntity.toString();
      return itemStr.contains("draconicevolution");
    } catch (Throwable ignored) {
      return false;
    }
  }
}
