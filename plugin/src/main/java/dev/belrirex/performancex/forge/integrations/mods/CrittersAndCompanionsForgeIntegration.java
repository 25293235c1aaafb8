package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Интеграция с модом Critters and Companions.
 *
 * <p>Настраивает защиту приручаемых и пассивных сущностей мода и
 * распознаёт сущности мода по имени пакета.</p>
 */
public final class CrittersAndCompanionsForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "critters_and_companions";

    private final ForgeConfig config;

    /** Whether protection for tameable entities is enabled (default: true). */
    private boolean protectTameableEntities = true;

    /** Whether protection for passive/ non-aggressive entities is enabled (default: false). */
    private boolean protectPassiveMobs = false;

    public CrittersAndCompanionsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "critters_and_companions";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        protectTameableEntities = ic != null ? ic.getBoolean("protect_tameable_entities", true)
                : config.getBoolean("integrations.critters_and_companions.protect_tameable_entities", true);
        // Unlike tameable protection, passive-mob protection defaults to false in both the section
        // and the global config.
        protectPassiveMobs = ic != null ? ic.getBoolean("protect_passive_mobs", false)
                : config.getBoolean("integrations.critters_and_companions.protect_passive_mobs", false);

        // Try multiple potential package names
        String[] possiblePaths = {
                "net.satisfy.critters.CrittersAndCompanions",
                "com.github.critters_and_companions.CrittersAndCompanions"
        };

        // The first name that loads returns at once. Only ClassNotFoundException advances to the
        // next name; any other error from Class.forName propagates.
        for (String path : possiblePaths) {
            try {
                Class.forName(path);
                return;
            } catch (ClassNotFoundException ignored) {
                // Try next path
            }
        }

        // Reached only when no listed name loads. Throwing makes the enable fail, as a single
        // failed class lookup does elsewhere.
        throw new ClassNotFoundException("Critters and Companions main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /** @return true if protection for tameable entities is enabled */
    public boolean protectTameableEntities() { return protectTameableEntities; }

    /** @return true if protection for passive mobs is enabled */
    public boolean protectPassiveMobs() { return protectPassiveMobs; }

    /**
     * Checks whether an entity is from Critters and Companions mod.
     *
     * @param entity the entity to check
     * @return true if the entity's package name contains "critters"
     */
    public boolean isCritterEntity(net.minecraft.world.entity.Entity entity) {
        // Null is never treated as a mod entity.
        if (entity == null) return false;

        try {
            // Substring match: any package whose name contains "critters" matches, whichever mod
            // defines it. The unnamed package gives an empty name and never matches.
            String className = entity.getClass().getPackageName();
            return className.contains("critters");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
