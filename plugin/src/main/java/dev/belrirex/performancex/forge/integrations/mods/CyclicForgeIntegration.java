/*
 * Reads two protection flags for Cyclic collector and harvester entities and keeps the loaded
 * Cyclic mod class as a marker that the integration is active. isCyclicEntity uses both: it
 * answers false unless the marker is set and at least one flag is on, then matches the entity's
 * full class name against the Cyclic package.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class CyclicForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cyclic";
    private final ForgeConfig config;
    private boolean protectCollectorEntities = true;
    private boolean protectHarvesterEntities = true;
    /**
     * Non-null only between a successful tryEnable and disable; isCyclicEntity treats null as
     * inactive.
     */
    private Class<?> cyclicModClass;

    public CyclicForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cyclic"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // Each flag prefers the section key and falls back to the dotted integrations.cyclic key,
        // and both default to true.
        protectCollectorEntities = sectionConfig != null
            ? sectionConfig.getBoolean("protect_collector_entities", true)
            : config.getBoolean("integrations.cyclic.protect_collector_entities", true);
        protectHarvesterEntities = sectionConfig != null
            ? sectionConfig.getBoolean("protect_harvester_entities", true)
            : config.getBoolean("integrations.cyclic.protect_harvester_entities", true);

        // This assignment comes last, so if the lookup throws, the marker stays null while the
        // flags above already hold their new values.
        cyclicModClass = Class.forName("com.lothrazar.cyclic.CyclicMod");
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing the marker makes isCyclicEntity return false afterwards; the two flags keep
        // their values.
        cyclicModClass = null;
    }


    public boolean isProtectCollectorEntities() {
        return protectCollectorEntities;
    }


    public boolean isProtectHarvesterEntities() {
        return protectHarvesterEntities;
    }


    public boolean isCyclicEntity(Entity entity) {
        if (entity == null || cyclicModClass == null) return false;
        // With both protections off, no entity counts as a Cyclic entity.
        if (!protectCollectorEntities && !protectHarvesterEntities) return false;
        
        try {
            // getName returns the fully qualified name, so the check covers nested packages. For
            // example, com.lothrazar.cyclic.entity.Foo contains lothrazar.cyclic and matches.
            String pkg = entity.getClass().getName();
            return pkg.contains("lothrazar.cyclic");
        } catch (Throwable ignored) {
            return false;
        }

    }
}
