/*
 * Recognises Botania mana bursts and sparks so that entity limiting and mob clearing can leave
 * them alone. tryEnable reads four flags and then resolves two entity classes, each trying one
 * name and falling back to a second. isManaBurst and isSpark each test against their own class
 * under their own flag, and isProtected combines them. disable nulls both classes, so every check
 * answers false until the next successful tryEnable.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Legacy Forge Botania integration.
 *
 * <p>Protects Botania mana bursts and sparks in EntityLimiter and MobClear.
 */
public final class LegacyBotaniaForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "botania";

    private final LegacyForgeConfig config;
    private boolean protectManaBursts = true;
    private boolean protectSparks = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;
    private Class<?> manaBurstClass;
    private Class<?> sparkClass;

    public LegacyBotaniaForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "botania"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        // When there is no integration section, the two entity flags read global keys under
        // integrations.botania, but the two scope flags fall back to a fixed true.
        protectManaBursts = integrationCfg != null
                ? integrationCfg.getBoolean("protect_mana_bursts", true)
                : config.getBoolean("integrations.botania.protect_mana_bursts", true);
        protectSparks = integrationCfg != null
                ? integrationCfg.getBoolean("protect_sparks", true)
                : config.getBoolean("integrations.botania.protect_sparks", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;

        try {
            manaBurstClass = Class.forName("vazkii.botania.common.entity.EntityManaBurst");
        } catch (ClassNotFoundException e) {
            manaBurstClass = Class.forName("vazkii.botania.common.entity.ManaBurstEntity");
        }

        // Runs after the mana burst lookup, so if both spark names are missing, tryEnable throws
        // with manaBurstClass already set and sparkClass left as it was.
        try {
            sparkClass = Class.forName("vazkii.botania.common.entity.EntitySpark");
        } catch (ClassNotFoundException e) {
            sparkClass = Class.forName("vazkii.botania.common.entity.SparkEntity");
        }
    }

    @Override
    public void disable() {
        super.disable();
        manaBurstClass = null;
        sparkClass = null;
    }

    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    public boolean isManaBurst(Entity entity) {
        // Returns false while the flag is off, the entity is null or the class is unresolved,
        // before any instance test is attempted.
        if (!protectManaBursts || entity == null || manaBurstClass == null) return false;
        try {
            return manaBurstClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isSpark(Entity entity) {
        if (!protectSparks || entity == null || sparkClass == null) return false;
        try {
            return sparkClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** True if the entity is either a mana burst or spark. */
    public boolean isProtected(Entity entity) {
        // Each half applies its own flag, so setting protect_sparks to false still leaves mana
        // bursts protected, and a match on the first half skips the spark test.
        return isManaBurst(entity) || isSpark(entity);
    }
}
