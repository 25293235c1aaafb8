/*
 * Protects one mod's entities from mob_clear. tryEnable reads the protection flag, then requires
 * the mod's main class to load. isArtifactEntity tests entities by package name, and callers
 * combine it with protectArtifactEntities.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class ArtifactsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "artifacts";

    private final ForgeConfig config;
    /**
     * Starts true, so protection is on until tryEnable replaces it with the configured value.
     */
    private boolean protectArtifactEntities = true;

    public ArtifactsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "artifacts"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // Read before the probe, so the flag changes even if the class is then missing and
        // tryEnable throws.
        protectArtifactEntities = icfg != null
                ? icfg.getBoolean("protect_artifact_entities", true)
                : config.getBoolean("integrations.artifacts.protect_artifact_entities", true);
        Class.forName("artifacts.Artifacts");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /** Whether artifact entities should be protected from mob_clear removal. */
    public boolean protectArtifactEntities() { return protectArtifactEntities; }

    /**
     * Returns true if the given entity belongs to Artifacts.
     * Checked by package name.
     */
    public boolean isArtifactEntity(Entity entity) {
        if (entity == null) return false;
        try {
            String pkg = entity.getClass().getPackageName();
            // Substring test: a package such as "x.artifacts.entity" matches. A package in the
            // default package is the empty string and never matches.
            return pkg.contains("artifacts");
        } catch (Throwable t) {
            return false;
        }
    }
}
