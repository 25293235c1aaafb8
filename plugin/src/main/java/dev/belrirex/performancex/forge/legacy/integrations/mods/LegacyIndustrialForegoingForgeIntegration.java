/*
 * Recognizes Industrial Foregoing machine entities so entity limiting and mob clearing can exempt
 * them. tryEnable reads three flags, confirms the mod by loading its main class and resolves the
 * machine entity class. isMachineEntity is an instance test against that class. It returns false
 * when protection is off, the entity is null, or the class was never resolved or has been cleared
 * by disable.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class LegacyIndustrialForegoingForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "industrialforegoing";

    private final LegacyForgeConfig config;
    private boolean protectMachineEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    /**
     * Set only when both class lookups in tryEnable succeed.
     */
    private Class<?> machineEntityClass;

    public LegacyIndustrialForegoingForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "industrialforegoing";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        // protect_machine_entities falls back to the dotted key in the plugin config. The limiter
        // and mob-clear flags default to true when the integration section is absent.
        this.protectMachineEntities = ic != null
                ? ic.getBoolean("protect_machine_entities", true)
                : config.getBoolean("integrations.industrialforegoing.protect_machine_entities", true);
        this.protectInEntityLimiter = ic != null
                ? ic.getBoolean("protect_in_entity_limiter", true)
                : true;
        this.protectInMobClear = ic != null
                ? ic.getBoolean("protect_in_mob_clear", true)
                : true;

        // Presence check: throws ClassNotFoundException when the mod is not loaded, aborting
        // before machineEntityClass is assigned.
        Class.forName("com.buuz135.industrial.IndustrialForegoing");

        this.machineEntityClass = Class.forName("com.buuz135.industrial.entity.IndustrialEntity");
    }

    @Override
    public void disable() {
        super.disable();
        this.machineEntityClass = null;
    }

    /**
     * Not read by isMachineEntity. Callers read these to decide whether to apply the check in each
     * feature.
     */
    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean isMachineEntity(Entity entity) {
        if (!protectMachineEntities || entity == null || machineEntityClass == null) {
            return false;
        }
        try {
            // isInstance also accepts subclasses, so any entity extending the machine class
            // matches.
            return machineEntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
