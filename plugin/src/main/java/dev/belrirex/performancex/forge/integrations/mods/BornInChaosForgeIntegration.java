/*
 * Enables when either of two candidate main classes can be loaded, and reads the protection
 * settings before probing. The settings are exposed through getters, and isChaosEntity classifies
 * entities by the package of their runtime class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class BornInChaosForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "born_in_chaos_v1";

    private final ForgeConfig config;
    /**
     * Stays an empty list until tryEnable finds an integration section.
     */
    private List<String> protectedMobTypes = Collections.emptyList();
    private boolean chaosMobAlwaysProtected = false;

    public BornInChaosForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "born_in_chaos_v1"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // There is no dotted-key fallback here, so without an integration section the list stays
        // empty.
        this.protectedMobTypes = ic != null ? ic.getStringList("protected_mob_types") : Collections.emptyList();
        // These reads happen before the class probe, so the fields keep their values even when
        // tryEnable then throws.
        this.chaosMobAlwaysProtected = ic != null ? ic.getBoolean("chaos_mob_always_protected", false) : config.getBoolean("integrations.born_in_chaos_v1.chaos_mob_always_protected", false);

        String[] classNames = {
            "net.borninchaos.BornInChaos",
            "com.borninchaos.born_in_chaos.BornInChaos"
        };
        // The first class that loads ends the search; a miss is swallowed and the next name is
        // tried.
        for (String cls : classNames) {
            try {
                Class.forName(cls);
                return;
            } catch (ClassNotFoundException ignored) {}
        }
        // Reached only when every candidate name failed to load.
        throw new ClassNotFoundException("Born in Chaos main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public List<String> getProtectedMobTypes() { return protectedMobTypes; }
    public boolean chaosMobAlwaysProtected() { return chaosMobAlwaysProtected; }

    /**
     * Returns true if the given entity belongs to the Born in Chaos mod
     * (based on its package name).
     */
    public boolean isChaosEntity(Entity entity) {
        if (entity == null) return false;
        try {
            String pkg = entity.getClass().getPackageName();
            // This is a substring match. For example, net.borninchaos.entity contains borninchaos
            // and matches, while a class from any other package returns false.
            return pkg.contains("borninchaos") || pkg.contains("born_in_chaos");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
