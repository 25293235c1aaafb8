/*
 * Reads a biome mob exclusion list and a protection switch, then confirms the target by trying two
 * class names in turn. The config values are stored before the lookup, so they stay set even when
 * tryEnable ends by throwing. isWWOOMob classifies entities by their package name and does not
 * depend on whether tryEnable succeeded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class WWOOForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "wwoo";

    private final ForgeConfig config;
    private List<String> biomeMobExclusionList = Collections.emptyList();
    private boolean protectBiomeMobs = false;

    public WWOOForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "wwoo";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Without a section the list is empty, with no root-config fallback. protectBiomeMobs does
        // fall back to integrations.wwoo.protect_biome_mobs, defaulting to false.
        biomeMobExclusionList = ic != null ? ic.getStringList("biome_mob_exclusion_list") : Collections.emptyList();
        protectBiomeMobs = ic != null ? ic.getBoolean("protect_biome_mobs", false)
                : config.getBoolean("integrations.wwoo.protect_biome_mobs", false);

        for (String name : new String[]{"com.williamwythers.wwoo.WWOO", "net.dries007.tfc.wwoo.WWOO"}) {
            try {
                Class.forName(name);
                return;
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached only when neither name resolves.
        throw new ClassNotFoundException("Could not locate WWOO main class");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public List<String> getBiomeMobExclusionList() {
        // Returns the stored reference as given by getStringList or the empty list.
        return biomeMobExclusionList;
    }

    public boolean protectBiomeMobs() {
        return protectBiomeMobs;
    }

    public boolean isWWOOMob(Entity entity) {
        if (entity == null) return false;
        try {
            String pkg = entity.getClass().getPackageName();
            // Plain case-sensitive substring test: a class in package com.example.wwoo.entity
            // matches, one in com.example.Wwoo does not.
            return pkg.contains("wwoo");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
