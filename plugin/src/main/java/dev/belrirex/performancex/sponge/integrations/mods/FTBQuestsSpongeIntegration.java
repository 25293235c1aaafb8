/*
 * Detects FTB Quests by loading its main class and exposes three protection flags from this
 * integration's config sub-tree. Each flag defaults to true when the key is unset or no config is
 * wired. The loaded class reference is kept until disable clears it.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * FTB Quests soft integration.
 *
 * Exposes protection flags so the entity limiter and item clear can skip quest-related entities
 * and items.
 */
public final class FTBQuestsSpongeIntegration extends AbstractSpongeIntegration {

  private boolean protectQuestEntities = true;
  private boolean protectInEntityLimiter = true;
  private boolean protectInItemClear = true;
  // Probed mod class; cleared on disable.
  private Class<?> questClass;

  public FTBQuestsSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return "ftbquests";
  }

  @Override
  public void tryEnable() throws Throwable {
    // The flags are read before the probe, so they follow the config even when the class is
    // missing and tryEnable throws.
    final SpongeConfig ic = integrationConfig();
    this.protectQuestEntities = ic != null ? ic.getBoolean("protect_quest_entities", true) : true;
    this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
    this.protectInItemClear = ic != null ? ic.getBoolean("protect_in_item_clear", true) : true;

    this.questClass = Class.forName("dev.ftb.mods.ftbquests.FTBQuests");
  }

  @Override
  public void disable() {
    // The base disable first drops the loaded flag and the config view, then this method releases
    // the class reference.
    super.disable();
    this.questClass = null;
  }

  public boolean protectQuestEntities() { return protectQuestEntities; }
  public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
  public boolean protectInItemClear() { return protectInItemClear; }
}
