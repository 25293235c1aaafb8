/*
 * Protects one mod's magitech entities. tryEnable reads a protection flag, then requires one of
 * two candidate main classes to load. isMagitechEntity classifies entities by package name, and
 * callers must combine it with isProtectMagitechEntities.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Ars Creo — magitech entity protection.
 */
public final class ArsCreoForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "arscreo";

    private final ForgeConfig  config;
    /**
     * Has no initializer, so it stays false until tryEnable assigns it.
     */
    private boolean            protectMagitechEntities;

    public ArsCreoForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()    { return ID; }
    /**
     * Differs from ID: the mod id has an underscore, while the config keys below use ID's
     * spelling.
     */
    @Override public String modId() { return "ars_creo"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // Assigned before the probe loop, so a failed probe still leaves the configured value in
        // place.
        protectMagitechEntities = icfg != null
                ? icfg.getBoolean("protect_magitech_entities", true)
                : config.getBoolean("integrations.arscreo.protect_magitech_entities", true);

        boolean found = false;
        for (String cls : new String[]{
                "me.jitl.arscreo.ArsCreo",
                "com.github.alexmodid.arscreo.ArsCreo"
        }) {
            // Stops at the first class that loads. If neither loads, the throw below makes
            // enabling fail.
            try { Class.forName(cls); found = true; break; }
            catch (ClassNotFoundException ignored) {}
        }
        if (!found) throw new ClassNotFoundException("Ars Creo main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /** Whether magitech entities should be protected from mob_clear removal. */
    public boolean isProtectMagitechEntities() { return protectMagitechEntities; }

    /**
     * Returns true if the given entity is an Ars Creo magitech entity.
     * Checks by package name.
     */
    public boolean isMagitechEntity(Entity entity) {
        if (entity == null) return false;
        try {
            String pkg = entity.getClass().getPackageName();
            // Both spellings count, so packages "a.arscreo.b" and "a.ars_creo.b" both match.
            return pkg.contains("arscreo") || pkg.contains("ars_creo");
        } catch (Throwable t) {
            return false;
        }
    }

}
