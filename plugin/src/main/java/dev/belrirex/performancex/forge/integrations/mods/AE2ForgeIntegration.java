/*
 * Reads AE2 protection switches at enable time and resolves an entity class used to recognise AE2
 * entities. tryEnable prefers the integration section and falls back to a root key only for
 * protect_network_entities; without a section, the limiter and mob-clear switches are simply true.
 * isNetworkEntity then tests entities against the resolved class, and callers query the other two
 * switches separately.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class AE2ForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "ae2";
    
    private final ForgeConfig config;
    private boolean protectNetworkEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;
    private Class<?> ae2EntityClass;

    public AE2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "appliedenergistics2"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Settings are read before the class lookup, so they are stored even when tryEnable later
        // throws.
        this.protectNetworkEntities = ic != null
                ? ic.getBoolean("protect_network_entities", true)
                : config.getBoolean("integrations.ae2.protect_network_entities", true);
        this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;
        
        // Try to load AE2 entity class for detection
        try {
            // When this class is missing, the second name is tried. If that one also fails, its
            // ClassNotFoundException propagates out of tryEnable.
            this.ae2EntityClass = Class.forName("appeng.entity.AEBaseEntity");
        } catch (ClassNotFoundException e) {
            // AE2 entity class not found, use fallback
            this.ae2EntityClass = Class.forName("appeng.entity.EntityTinyTNTPrimed");
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.ae2EntityClass = null;
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean isNetworkEntity(Entity entity) {
        // Returns false while the switch is off or before any class is resolved, including after
        // disable nulls it.
        if (!protectNetworkEntities || entity == null || ae2EntityClass == null) {
            return false;
        }
        
        // Check if entity is an AE2 entity
        try {
            return ae2EntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
