/*
 * Detects Create contraption entities so that entity limiting, mob clearing and AI throttling can
 * exempt them. tryEnable reads four flags, then resolves the contraption entity class, trying one
 * class name and falling back to a second. isContraptionEntity does an instance test against the
 * resolved class, so subclasses of it match too. disable clears the class, which turns every check
 * into false.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Legacy Forge Create integration.
 *
 * <p>Protects Create contraption entities from
 * EntityLimiter, MobClear, and AiThrottler.
 */
public final class LegacyCreateForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "create";

    private final LegacyForgeConfig config;
    private boolean protectContraptionEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;
    private boolean protectInAiThrottler = true;
    private Class<?> contraptionEntityClass;

    public LegacyCreateForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "create"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        // Lacking an integration section, this flag reads the global key under
        // integrations.create, while the three scope flags default straight to true.
        protectContraptionEntities = integrationCfg != null
                ? integrationCfg.getBoolean("protect_contraption_entities", true)
                : config.getBoolean("integrations.create.protect_contraption_entities", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;
        protectInAiThrottler = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_ai_throttler", true) : true;

        // Try multiple known class names for Create's contraption entity
        try {
            contraptionEntityClass = Class.forName("com.simibubi.create.content.contraptions.AbstractContraptionEntity");
        } catch (ClassNotFoundException e) {
            // If neither name resolves, tryEnable throws here with the flags already updated and
            // contraptionEntityClass left as it was.
            contraptionEntityClass = Class.forName("com.simibubi.create.content.contraptions.entity.ContraptionEntity");
        }
    }

    @Override
    public void disable() {
        super.disable();
        contraptionEntityClass = null;
    }

    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }
    public boolean protectInAiThrottler() { return protectInAiThrottler; }

    public boolean isContraptionEntity(Entity entity) {
        // A null class means tryEnable never got this far or disable has run, so the entity is
        // treated as unprotected.
        if (!protectContraptionEntities || entity == null || contraptionEntityClass == null) return false;
        try {
            return contraptionEntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
