package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Интеграция с модом Create.
 *
 * <p>Предоставляет методы, учитывающие конфигурацию, и
 * {@link #isContraptionEntity(Entity)} для распознавания сущностей-контрапшнов.</p>
 */
public final class CreateForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "create";

    private final ForgeConfig config;

    /**
     * This is the master switch: when false, isContraptionEntity returns false whatever class the
     * lookup found.
     */
    private boolean protectContraptionEntities = true;

    /** Enable integration protection in the entity limiter. */
    private boolean protectInEntityLimiter = true;

    /** Enable integration protection in mob clearing. */
    private boolean protectInMobClear = true;

    /** Enable integration protection in the AI throttler. */
    private boolean protectInAiThrottler = true;

    private Class<?> contraptionEntityClass;
    private Class<?> abstractContraptionEntityClass;

    public CreateForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "create";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        protectContraptionEntities = ic != null ? ic.getBoolean("protect_contraption_entities", true)
                : config.getBoolean("integrations.create.protect_contraption_entities", true);
        // These three flags have no global fallback. Without a section from integrationConfig()
        // they are always true.
        protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;
        protectInAiThrottler = ic != null ? ic.getBoolean("protect_in_ai_throttler", true) : true;

        // Try multiple package paths (Create version differences)
        try {
            // Names are tried in order, and the first that loads ends the search. Only
            // ClassNotFoundException moves on; other errors from Class.forName propagate and fail
            // the enable.
            contraptionEntityClass = Class.forName("com.simibubi.create.content.contraptions.AbstractContraptionEntity");
        } catch (ClassNotFoundException e1) {
            try {
                contraptionEntityClass = Class.forName("com.simibubi.create.content.contraptions.entity.ContraptionEntity");
            } catch (ClassNotFoundException e2) {
                // Last path; fails the enable if absent
                abstractContraptionEntityClass = Class.forName("com.simibubi.create.content.contraptions.ContraptionEntity");
                // Only this branch sets abstractContraptionEntityClass; after either earlier
                // branch it stays null.
                contraptionEntityClass = abstractContraptionEntityClass;
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        // With the class cleared, isContraptionEntity returns false after disable, whatever the
        // settings.
        contraptionEntityClass = null;
        abstractContraptionEntityClass = null;
    }

    /** @return true if integration protection is enabled in the entity limiter */
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }

    /** @return true if integration protection is enabled in mob clearing */
    public boolean protectInMobClear() { return protectInMobClear; }

    /** @return true if integration protection is enabled in the AI throttler */
    public boolean protectInAiThrottler() { return protectInAiThrottler; }

    /**
     * @return true if the entity is a contraption (controlled by Create)
     */
    public boolean isContraptionEntity(net.minecraft.world.entity.Entity entity) {
        // isInstance also matches subclasses, so any entity extending the found class counts as a
        // contraption.
        if (!protectContraptionEntities || entity == null) return false;
        try {
            if (contraptionEntityClass != null) {
                return contraptionEntityClass.isInstance(entity);
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
