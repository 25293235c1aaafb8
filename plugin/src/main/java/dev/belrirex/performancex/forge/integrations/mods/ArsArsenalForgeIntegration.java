/*
 * Protects one mod's spell entities. tryEnable reads the protection flag and then accepts the mod
 * if either of two candidate main classes loads. Callers combine protectSpellEntities with
 * isSpellEntity, which matches entities by package name.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class ArsArsenalForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ars_arsenal";

    private final ForgeConfig  config;
    /**
     * Starts true, so protection is on until tryEnable reads the configured value.
     */
    private boolean protectSpellEntities = true;

    public ArsArsenalForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "ars_arsenal"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // Read before the class probe, so the flag is updated even when tryEnable then throws.
        protectSpellEntities = icfg != null
                ? icfg.getBoolean("protect_spell_entities", true)
                : config.getBoolean("integrations.ars_arsenal.protect_spell_entities", true);
        // Main class may live under either package
        String[] candidates = {
                "com.github.alexthe666.ars_arsenal.ArsArsenal",
                "alexthe666.ars_arsenal.ArsArsenal"
        };
        boolean found = false;
        for (String cls : candidates) {
            // The first class that loads ends the search. Only ClassNotFoundException is
            // swallowed, so other errors raised while loading a class escape tryEnable.
            try { Class.forName(cls); found = true; break; }
            catch (ClassNotFoundException ignored) {}
        }
        if (!found) throw new ClassNotFoundException("Could not locate ArsArsenal main class");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /** Whether ArsArsenal spell entities should be protected from mob_clear removal. */
    public boolean protectSpellEntities() { return protectSpellEntities; }

    /**
     * Checks by package name rather than class identity.
     */
    public boolean isSpellEntity(Entity entity) {
        if (entity == null) return false;
        try {
            // Substring match on the package, so an entity in "x.ars_arsenal.entity" returns true.
            // The protection flag is not consulted here.
            return entity.getClass().getPackageName().contains("ars_arsenal");
        } catch (Throwable t) {
            return false;
        }
    }

}
