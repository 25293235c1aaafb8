/*
 * Loads the Aether spawn-cap and protection settings and looks up an Aether entity class. The
 * getters expose the settings, and isAetherMob classifies entities by the string form of their
 * type.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class TheAetherForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "aether";

    private final ForgeConfig config;
    private boolean separateAetherMobCap;
    private int maxAetherMobsPerChunk;
    private boolean protectBossEntities;
    private boolean protectInMobClear;
    private Class<?> aetherEntityClass;

    public TheAetherForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "aether"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        // With no section, each of the four settings takes its default: cap separation on, 24 mobs
        // per chunk, bosses protected, and mob-clear protection off.
        this.separateAetherMobCap = section != null ? section.getBoolean("separate_aether_mob_cap", true) : true;
        this.maxAetherMobsPerChunk = section != null ? section.getInt("max_aether_mobs_per_chunk", 24) : 24;
        this.protectBossEntities = section != null ? section.getBoolean("protect_boss_entities", true) : true;
        this.protectInMobClear = section != null ? section.getBoolean("protect_in_mob_clear", false) : false;

        String[] aetherClasses = {
            "com.gildedgames.aether.entity.AetherEntityTypes",
            "com.aetherteam.aether.entity.AetherEntity"
        };
        // Names are tried in order and the first that loads wins. A missing class is swallowed, so
        // tryEnable does not fail when neither name exists, and aetherEntityClass then keeps its
        // prior value.
        for (String className : aetherClasses) {
            try {
                aetherEntityClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {}
        }
    }

    @Override
    public void disable() { super.disable(); aetherEntityClass = null; }

    public boolean isAetherMob(Entity entity) {
        if (entity == null) return false;
        // Matches on the entity type's string, not on aetherEntityClass, so it works whether or
        // not a class was found.
        return entity.getType().toString().contains("aether");
    }

    public boolean separateAetherMobCap() { return separateAetherMobCap; }
    public int maxAetherMobsPerChunk() { return maxAetherMobsPerChunk; }
    public boolean protectBossEntities() { return protectBossEntities; }
    public boolean protectInMobClear() { return protectInMobClear; }
}
