/*
 * Identifies Productive Bees entities and carries the bee-related limits read from config.
 * tryEnable fills four settings, then resolves the bee base class by trying two fully qualified
 * names. isProductiveBee checks live entities against whichever class loaded. disable clears only
 * the resolved class and leaves the settings as they were.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class ProductiveBeesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "productivebees";

    private final ForgeConfig config;

    private boolean protectInEntityLimiter;
    private boolean separateBeeLimit;
    private int maxBeesPerChunk;
    private boolean protectInMobClear;

    private Class<?> productiveBeeClass;

    public ProductiveBeesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Without an integration section each setting takes its literal default: both protection
        // flags false, the separate limit true, and 32 bees per chunk. The root config is not
        // consulted.
        ForgeConfig cfg = integrationConfig();

        protectInEntityLimiter = cfg != null ? cfg.getBoolean("protect_in_entity_limiter", false) : false;
        separateBeeLimit       = cfg != null ? cfg.getBoolean("separate_bee_limit", true)          : true;
        maxBeesPerChunk        = cfg != null ? cfg.getInt("max_bees_per_chunk", 32)                : 32;
        protectInMobClear      = cfg != null ? cfg.getBoolean("protect_in_mob_clear", false)       : false;

        // Missing names are ignored, so tryEnable finishes even when no bee class is found, and
        // isProductiveBee then returns false.
        for (String className : new String[]{
                "com.teamresourceful.productivebees.common.entity.base.CustomBeeEntity",
                "cy.jdkdigital.productivebees.common.entity.bee.ProductiveBeeEntity"
        }) {
            try {
                productiveBeeClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        productiveBeeClass = null;
    }

    public boolean isProductiveBee(Entity entity) {
        return entity != null && productiveBeeClass != null && productiveBeeClass.isInstance(entity);
    }

    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean separateBeeLimit()       { return separateBeeLimit; }
    public int maxBeesPerChunk()            { return maxBeesPerChunk; }
    public boolean protectInMobClear()      { return protectInMobClear; }
}
