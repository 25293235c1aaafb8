/*
 * Reads boss-protection settings, then requires one of two candidate main classes to load. Getters
 * expose the settings, and isCataclysmBoss tests whether an entity's runtime class lives in a
 * matching package.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class CataclysmForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "cataclysm";

    private final ForgeConfig config;
    private boolean bossAlwaysProtected = true;
    /**
     * 64 is both the initial value and the default when the key is missing.
     */
    private int dungeonProtectionRadius = 64;

    public CataclysmForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cataclysm"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        this.bossAlwaysProtected = ic != null ? ic.getBoolean("boss_always_protected", true) : config.getBoolean("integrations.cataclysm.boss_always_protected", true);
        // Assigned before the class probe, so both settings hold their configured values even if
        // tryEnable throws.
        this.dungeonProtectionRadius = ic != null ? ic.getInt("dungeon_protection_radius", 64) : config.getInt("integrations.cataclysm.dungeon_protection_radius", 64);

        // Try both possible main class names
        String[] classNames = {
            "com.github.L_Enders.Cataclysm.Cataclysm",
            "net.lenders.cataclysm.Cataclysm"
        };
        // Stops at the first name that loads; a ClassNotFoundException for one name just moves on
        // to the next.
        for (String cls : classNames) {
            try {
                Class.forName(cls);
                return;
            } catch (ClassNotFoundException ignored) {}
        }
        // Reached only after both names fail to load.
        throw new ClassNotFoundException("Cataclysm main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean bossAlwaysProtected() { return bossAlwaysProtected; }
    public int getDungeonProtectionRadius() { return dungeonProtectionRadius; }

    /**
     * Returns true if the given entity belongs to the Cataclysm mod
     * (based on its package name).
     */
    public boolean isCataclysmBoss(Entity entity) {
        // A null entity returns false before any reflection.
        if (entity == null) return false;
        try {
            String pkg = entity.getClass().getPackageName();
            // Any class in a package containing cataclysm or lenders counts, and the entity type
            // is not otherwise inspected; for example, net.lenders.cataclysm.entity matches on
            // both substrings.
            return pkg.contains("cataclysm") || pkg.contains("lenders");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
