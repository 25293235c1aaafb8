/*
 * Exposes three flags used for entity culling and limiting, and decides whether an entity is a
 * decorative entity of the supplementaries mod. tryEnable reads the flags, requires the mod's main
 * class, and optionally loads a base entity class. isDecorativeEntity tests against that class
 * when it loaded and otherwise falls back to matching the runtime class name.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class SupplementariesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "supplementaries";

    private final ForgeConfig config;
    /**
     * All three flags start true, so the getters return true before tryEnable has run.
     */
    private boolean protectDecorativeEntities = true;
    private boolean skipInEntityCulling       = true;
    private boolean skipInEntityLimiter       = true;
    private Class<?> supplementariesClass;
    private Class<?> decorativeEntityClass;

    public SupplementariesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "supplementaries"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        protectDecorativeEntities  = integrationCfg != null
                ? integrationCfg.getBoolean("protect_decorative_entities", true)
                : config.getBoolean("integrations.supplementaries.protect_decorative_entities", true);
        // Unlike protectDecorativeEntities, these two flags have no top-level config fallback:
        // without an integration section they are forced to true.
        skipInEntityCulling        = integrationCfg != null ? integrationCfg.getBoolean("skip_in_entity_culling", true) : true;
        skipInEntityLimiter        = integrationCfg != null ? integrationCfg.getBoolean("skip_in_entity_limiter", true) : true;
        
        // The main class is required; the decorative entity base class is optional
        supplementariesClass = Class.forName("net.mehvahdjukaar.supplementaries.Supplementaries");
        // The flags are already assigned at this point, so they are updated even if the main class
        // lookup above throws. A missing base entity class is swallowed; decorativeEntityClass
        // then keeps its prior value (null after construction or disable), and isDecorativeEntity
        // uses the name check.
        try {
            decorativeEntityClass = Class.forName("net.mehvahdjukaar.supplementaries.common.entities.SupplementariesEntity");
        } catch (ClassNotFoundException ignored) {}
    }
    
    @Override
    public void disable() {
        // Clears only the cached classes. The three flags keep their last values, so the getters
        // still return what was last read.
        super.disable();
        supplementariesClass = null;
        decorativeEntityClass = null;
    }

    public boolean protectDecorativeEntities() { return protectDecorativeEntities; }
    public boolean skipInEntityCulling()       { return skipInEntityCulling; }
    public boolean skipInEntityLimiter()       { return skipInEntityLimiter; }

    public boolean isDecorativeEntity(Entity entity) {
        // A null entity or disabled protection returns false before any class test runs.
        if (!protectDecorativeEntities || entity == null) return false;
        if (decorativeEntityClass != null) {
            // isInstance also matches subclasses, so any entity extending the base class counts.
            // If this throws, control falls through to the name test.
            try { return decorativeEntityClass.isInstance(entity); }
            catch (Throwable ignored) {}
        }
        // Substring test on the concrete class name. For example,
        // net.mehvahdjukaar.supplementaries.common.entities.X matches, while a class in any other
        // package does not.
        return entity.getClass().getName().contains("mehvahdjukaar.supplementaries");
    }
}
