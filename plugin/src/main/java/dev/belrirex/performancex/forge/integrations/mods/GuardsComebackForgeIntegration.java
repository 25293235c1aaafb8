/*
 * Detects the Guards Comeback mod and identifies its entities by package name. tryEnable sets the
 * always-protected flag from configuration before probing two candidate main classes. It records
 * whether any class loaded and throws ClassNotFoundException when none did. The flag getter and
 * isGuardEntity are the queries exposed to other code.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class GuardsComebackForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "guardscomeback";

    private final ForgeConfig config;
    /**
     * Holds false until tryEnable assigns it from configuration.
     */
    private boolean guardEntityAlwaysProtected;

    public GuardsComebackForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "guardscomeback";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // The section key is tried first, else
        // integrations.guardscomeback.guard_entity_always_protected, and both default to true.
        // Because this runs before the probe, the flag keeps its configured value even when the
        // probe throws.
        guardEntityAlwaysProtected = cfg != null
            ? cfg.getBoolean("guard_entity_always_protected", true)
            : config.getBoolean("integrations.guardscomeback.guard_entity_always_protected", true);

        boolean found = false;
        String[] classNames = new String[]{
            "com.talhanation.guardscomeback.GuardsComeback",
            "talhanation.guardscomeback.GuardsComebackMod"
        };
        for (String cls : classNames) {
            try {
                Class.forName(cls);
                found = true;
                // Stop at the first class that loads; found stays false only when both names throw
                // ClassNotFoundException.
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (!found) throw new ClassNotFoundException("Guards Comeback main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean isGuardEntityAlwaysProtected() {
        return guardEntityAlwaysProtected;
    }

    public boolean isGuardEntity(Entity entity) {
        if (entity == null) return false;
        try {
            // For example, a class in a package ending in guardscomeback.entity matches; a null
            // entity or any thrown error yields false.
            return entity.getClass().getPackageName().contains("guardscomeback");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
