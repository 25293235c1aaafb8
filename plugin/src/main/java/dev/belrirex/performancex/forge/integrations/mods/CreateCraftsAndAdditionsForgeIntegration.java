/*
 * Create Crafts and Additions support that reads two exclusion switches from configuration,
 * confirms the mod through its main class, and lets callers test by package name whether an entity
 * belongs to the mod. Both switches default to true, and disable resets neither, so they keep
 * their last values.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Интеграция с модом Create Crafts and Additions (CCA).
 *
 * <p>Даёт настройки исключения tile entity и генераторов мода.</p>
 */
public final class CreateCraftsAndAdditionsForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "createaddition";

    private final ForgeConfig config;
    private boolean tileEntityExclusion = true;
    private boolean generatorTileExclusion = true;

    public CreateCraftsAndAdditionsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "createaddition";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Both flags are set before the class lookup, so they are updated even when the lookup
        // then throws. A non-null section uses relative keys; otherwise the global
        // integrations.createaddition keys apply, and missing keys read as true.
        tileEntityExclusion = ic != null ? ic.getBoolean("tile_entity_exclusion", true)
                : config.getBoolean("integrations.createaddition.tile_entity_exclusion", true);
        generatorTileExclusion = ic != null ? ic.getBoolean("generator_tile_exclusion", true)
                : config.getBoolean("integrations.createaddition.generator_tile_exclusion", true);
        // Проверяем наличие главного класса
        Class.forName("com.mrh0.createaddition.CreateAddition");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean tileEntityExclusion() { return tileEntityExclusion; }
    public boolean generatorTileExclusion() { return generatorTileExclusion; }

    /**
     * Проверяет, является ли сущность сущностью мода CCA.
     *
     * <p>По имени пакета, содержащему {@code createaddition}.</p>
     */
    public boolean isCreateAdditionTE(net.minecraft.world.entity.Entity entity) {
        if (entity == null) return false;
        try {
            // The match is a case-sensitive substring test, so a package such as
            // com.mrh0.createaddition.blocks matches, and any package without that text does not.
            String pkg = entity.getClass().getPackageName();
            return pkg.contains("createaddition");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
