package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;

/**
 * Forge integration with Mythic Mounts.
 */
public final class MythicMountsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mythicmounts";

    private final ForgeConfig config;

    /** When {@code true}, tamed mounts are protected. */
    private boolean protectTamedMounts;

    /** Distance (blocks) within which mounts are protected. */
    private int mountProtectionRadius;

    public MythicMountsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // These fields have no initializer, so they read false and 0 until tryEnable runs. Here
        // they default to true and 4 when the keys are absent.
        this.protectTamedMounts = cfg != null
                ? cfg.getBoolean("protect_tamed_mounts", true)
                : config.getBoolean("integrations.mythicmounts.protect_tamed_mounts", true);

        // The radius is stored as read, with no range check.
        this.mountProtectionRadius = cfg != null
                ? cfg.getInt("mount_protection_radius", 4)
                : config.getInt("integrations.mythicmounts.mount_protection_radius", 4);

        // Verify main class — tries both known base packages before giving up
        boolean loaded = false;
        // Names are tried in order, and the first one that loads ends the search. Only
        // ClassNotFoundException is swallowed, so any other error raised while loading a candidate
        // leaves tryEnable at once.
        for (String className : new String[]{
                "net.mythicmounts.MythicMounts",
                "com.github.mythicmounts.MythicMounts"
        }) {
            try { Class.forName(className); loaded = true; break; }
            catch (ClassNotFoundException ignored) {}
        }
        // Reached only when neither name resolves, which makes the outcome look like a single
        // missing class.
        if (!loaded) throw new ClassNotFoundException("Mythic Mounts main class not found");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /**
     * Whether tamed mounts are protected.
     *
     * @return {@code true} if tamed mounts should be protected
     */
    public boolean isProtectTamedMounts() {
        return protectTamedMounts;
    }

    /**
     * Radius in blocks within which mounts are protected.
     *
     * @return radius in blocks (config default 4)
     */
    public int getMountProtectionRadius() {
        return mountProtectionRadius;
    }

    /**
     * Returns {@code true} if the given entity is a Mythic Mounts entity
     * (identified by its Java package name) or a tamed {@link TamableAnimal}.
     */
    public boolean isTamedMount(Entity entity) {
        if (entity == null) return false;
        try {
            // Any class in a package containing mythicmounts counts whether tamed or not, because
            // this test runs before the tame check. protectTamedMounts is not consulted anywhere
            // in this method.
            if (entity.getClass().getPackageName().contains("mythicmounts")) return true;
            // Outside that package, only a tamed TamableAnimal counts. Any other entity type is
            // rejected here.
            if (!(entity instanceof TamableAnimal tamable)) return false;
            return tamable.isTame();
        } catch (Throwable ignored) {
            // Any failure during the checks is treated as not a mount.
            return false;
        }
    }
}
