/*
 * Detects the Guard Villagers mod and identifies its entities. tryEnable first reads the
 * guard_entity_always_protected flag and then probes two candidate main classes; it returns on the
 * first class that loads and throws ClassNotFoundException when neither loads. Other code can then
 * query the flag through its getter and test entities with isGuardEntity.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class GuardVillagersForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "guardvillagers";

    private final ForgeConfig config;
    /**
     * Starts true, so the getter reports protection even before tryEnable has assigned a
     * configured value.
     */
    private boolean guardEntityAlwaysProtected = true;

    public GuardVillagersForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "guardvillagers";
    }

    @Override
    public void tryEnable() throws Throwable {
        // The integration's own section wins; when it is null, the flat
        // integrations.guardvillagers key in the global config is read, and both default to true.
        var cfg = integrationConfig();
        guardEntityAlwaysProtected = cfg != null
            ? cfg.getBoolean("guard_entity_always_protected", true)
            : config.getBoolean("integrations.guardvillagers.guard_entity_always_protected", true);

        String[] classNames = new String[]{
            "com.talhanation.guardvillagers.GuardVillagers",
            "talhanation.guardvillagers.GuardVillagersMod"
        };
        for (String cls : classNames) {
            try {
                Class.forName(cls);
                // Returning on the first class that loads means the throw below is reached only
                // when every candidate name has failed.
                return;
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException("Guard Villagers main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean guardEntityAlwaysProtected() {
        return guardEntityAlwaysProtected;
    }

    public boolean isGuardEntity(Entity entity) {
        if (entity == null) return false;
        try {
            // Matching is by package substring, so a class in
            // com.talhanation.guardvillagers.entities counts as a guard; any reflection failure is
            // treated as not a guard.
            String pkg = entity.getClass().getPackageName();
            return pkg.contains("guardvillagers");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
