/*
 * Reads a list of protected mob types and a protect flag, then checks that the mod is present by
 * trying two possible main class names. Both settings are stored before the class check, so they
 * keep their new values even when tryEnable ends by throwing. isNetherDepthsMob classifies an
 * entity by the package name of its class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class NetherDepthsUpgradeForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "nether_depths_upgrade";

    private final ForgeConfig config;
    private List<String> protectedMobTypes = Collections.emptyList();
    private boolean protectNetherMobs = false;

    public NetherDepthsUpgradeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "nether_depths_upgrade";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        // Without a section the list is empty; unlike the flag below, it has no root-config
        // fallback.
        this.protectedMobTypes = section != null
                ? section.getStringList("protected_mob_types")
                : Collections.emptyList();
        this.protectNetherMobs = section != null
                ? section.getBoolean("protect_nether_mobs", false)
                : config.getBoolean("integrations.nether_depths_upgrade.protect_nether_mobs", false);

        String[] candidates = new String[] {
                "com.fizznotfizz.ndu.NetherDepthsUpgrade",
                "net.netherdepths.nether_depths_upgrade.NetherDepthsUpgrade"
        };
        // The first name that loads ends the method, so the second is tried only when the first is
        // missing.
        for (String candidate : candidates) {
            try {
                Class.forName(candidate);
                return;
            } catch (ClassNotFoundException ignored) { }
        }
        throw new ClassNotFoundException("Could not locate NetherDepthsUpgrade main class");

    }

    @Override
    public void disable() {
        super.disable();
    }

    public List<String> getProtectedMobTypes() {
        return protectedMobTypes;
    }

    public boolean protectNetherMobs() {
        return protectNetherMobs;
    }

    /**
     * Both substrings are needed: a package such as x.nether_depths_upgrade.mob does not contain
     * netherdepths, and x.netherdepths.mob does not contain nether_depths_upgrade. A null entity,
     * or any Throwable while reading the package, gives false.
     */
    public boolean isNetherDepthsMob(Entity entity) {
        if (entity == null) return false;
        try {
            String packageName = entity.getClass().getPackageName();
            return packageName.contains("nether_depths_upgrade") || packageName.contains("netherdepths");
        } catch (Throwable ignored) {
            return false;
        }
    }

}
