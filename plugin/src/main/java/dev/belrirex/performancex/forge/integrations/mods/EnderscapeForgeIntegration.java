/*
 * Integration for the Enderscape mod. tryEnable reads a per-chunk end mob limit and a
 * mob-protection flag from config, then accepts the mod if either of two candidate main classes
 * loads. The getters expose those settings, and isEnderscapeMob classifies entities by package
 * name.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class EnderscapeForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "enderscape";

    private final ForgeConfig config;
    private int maxEndMobsPerChunk;
    private boolean protectEnderscapeMobs;

    public EnderscapeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Read before the class probe, so both settings hold their configured values even when
        // tryEnable ends by throwing; -1 is passed as the limit's default.
        maxEndMobsPerChunk = modConfig != null ? modConfig.getInt("max_end_mobs_per_chunk", -1) : config.getInt("integrations.enderscape.max_end_mobs_per_chunk", -1);
        protectEnderscapeMobs = modConfig != null ? modConfig.getBoolean("protect_enderscape_mobs", false) : config.getBoolean("integrations.enderscape.protect_enderscape_mobs", false);

        // Each candidate is tried in order; the first that loads ends the search, and a
        // ClassNotFoundException just moves on to the next.
        boolean found = false;
        for (String className : new String[]{
                "net.bunten.enderscape.Enderscape",
                "com.github.valkyrienSkies.enderscape.Enderscape"
        }) {
            try {
                Class.forName(className);
                found = true;
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }

        if (!found) {
            throw new ClassNotFoundException("Enderscape main class not found");
        }
    }

    @Override
    public void disable() {
        super.disable();
    }

    public int getMaxEndMobsPerChunk() {
        return maxEndMobsPerChunk;
    }

    public boolean isProtectEnderscapeMobs() {
        return protectEnderscapeMobs;
    }

    public boolean isEnderscapeMob(Entity entity) {
        if (entity == null) {
            return false;
        }

        try {
            // Matches any package containing enderscape, e.g. a class in
            // net.bunten.enderscape.entity yields true, one in net.minecraft.world.entity.monster
            // yields false; a null entity or any Throwable yields false.
            return entity.getClass().getPackageName().contains("enderscape");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
