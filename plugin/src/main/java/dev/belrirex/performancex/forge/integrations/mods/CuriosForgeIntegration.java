/*
 * Reads whether Curios entities should be kept out of culling, then confirms the mod is present by
 * loading one of two known entry classes. After that it answers, per entity, whether the entity's
 * class sits in a Curios package. Settings come from the section returned by integrationConfig()
 * when it is non-null, and otherwise from the dotted key under integrations.curios in the main
 * config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class CuriosForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "curios";
    private final ForgeConfig config;
    private boolean skipCurioEntitiesFromCulling = true;

    public CuriosForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }

    @Override public String modId() { return "curios"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // The flag is read before the class probe, so it is already updated even when both probes
        // fail and tryEnable throws.
        skipCurioEntitiesFromCulling = sectionConfig != null
            ? sectionConfig.getBoolean("skip_curio_entities_from_culling", true)
            : config.getBoolean("integrations.curios.skip_curio_entities_from_culling", true);

        try {
            // If this class is missing, the second name is tried; a ClassNotFoundException from
            // that second lookup propagates out of tryEnable.
            Class.forName("top.theillusivec4.curios.CuriosMod");
        } catch (ClassNotFoundException ignored) {
            Class.forName("com.illusivec4.curios.CuriosApi");
        }
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean skipCurioEntitiesFromCulling() { return skipCurioEntitiesFromCulling; }

    public boolean isCurioAttachment(Entity e) {
        // A disabled flag or a null entity short-circuits to false before any reflection runs.
        if (!skipCurioEntitiesFromCulling || e == null) return false;
        try {
            // Matching uses the runtime class's package. A class in
            // top.theillusivec4.curios.common yields true; a default-package class has an empty
            // package name and yields false.
            return e.getClass().getPackageName().contains("curios");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
