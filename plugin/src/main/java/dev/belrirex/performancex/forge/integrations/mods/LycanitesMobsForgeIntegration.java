/*
 * Reads settings for Lycanites mobs and looks up a base entity class, so other code can ask
 * whether an entity belongs to that mod. tryEnable fills the settings and the class, and
 * isLycanitesMob tests entities against that class. disable clears only the class, so the getters
 * keep returning the last settings that were read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class LycanitesMobsForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "lycanitesmobs";
    private final ForgeConfig config;

    private int globalLycanitesCapPerChunk;
    private boolean protectSummonedFamiliars;
    private List<String> alwaysProtectTypes;
    private boolean useSeparateMobCap;

    private Class<?> lycanitesEntityClass;

    public LycanitesMobsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "lycanitesmobs"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // When integrationConfig() is null, every setting takes its default: a cap of 40, both
        // flags true and an empty type list. When a config is present, each value comes from its
        // key, with 40 and true passed as defaults.
        globalLycanitesCapPerChunk = ic != null ? ic.getInt("global_cap_per_chunk",    40) : 40;
        protectSummonedFamiliars   = ic == null || ic.getBoolean("protect_summoned_familiars", true);
        alwaysProtectTypes         = ic != null ? ic.getStringList("always_protect_types") : Collections.emptyList();
        useSeparateMobCap          = ic == null || ic.getBoolean("use_separate_mob_cap", true);

        // Keep the first candidate class name that loads
        String[] candidates = {
                "com.lycanitesmobs.core.entity.BaseCreatureEntity",
                "lycanitesmobs.core.entity.BaseCreatureEntity"
        };
        // The break stops at the first class name that loads, so the com.lycanitesmobs name wins
        // when both exist. If neither loads, the field keeps its prior value (null at first), and
        // tryEnable still returns normally.
        for (String cn : candidates) {
            try { lycanitesEntityClass = Class.forName(cn); break; }
            catch (ClassNotFoundException ignored) {}
        }
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing the class makes isLycanitesMob return false for every entity until tryEnable
        // runs again.
        lycanitesEntityClass = null;
    }

    public boolean isLycanitesMob(Entity entity) {
        // Returns false for a null entity, before any class is resolved, and after disable.
        return entity != null && lycanitesEntityClass != null && lycanitesEntityClass.isInstance(entity);
    }

    public int globalLycanitesCapPerChunk()  { return globalLycanitesCapPerChunk; }
    public boolean protectSummonedFamiliars(){ return protectSummonedFamiliars; }
    public boolean useSeparateMobCap()       { return useSeparateMobCap; }

}
