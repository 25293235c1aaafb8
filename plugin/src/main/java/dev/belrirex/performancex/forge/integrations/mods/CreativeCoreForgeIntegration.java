/*
 * Creative Core support that confirms the mod by its main class, then reads an enable flag and an
 * animation-tick coordination flag. isLoaded and coordinateAnimationTicks report these until
 * disable sets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Creative Core.
 */
public final class CreativeCoreForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "creativecore";

    private final ForgeConfig config;
    private boolean loaded = false;

    /** Coordinate animation ticks. */
    private boolean coordinateAnimationTicks = true;

    public CreativeCoreForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "creativecore";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("team.creative.creativecore.CreativeCore");
        // Both reads run only after the class lookup succeeds. A non-null section is read with
        // relative keys, otherwise the global integrations.creativecore keys are used, and a
        // missing key yields true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.creativecore.enabled", true);
        coordinateAnimationTicks = ic != null ? ic.getBoolean("coordinate_animation_ticks", true)
                : config.getBoolean("integrations.creativecore.coordinate_animation_ticks", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // The field starts as true but is cleared here, so after disable the accessor reports
        // false until tryEnable reads it again.
        coordinateAnimationTicks = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    /**
     * @return true if animation ticks should be coordinated
     */
    public boolean coordinateAnimationTicks() { return coordinateAnimationTicks; }
}
