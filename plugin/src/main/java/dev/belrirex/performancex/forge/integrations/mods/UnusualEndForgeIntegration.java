/*
 * Reads a per-chunk mob cap and a protection switch, then checks that one of two candidate main
 * classes can be loaded. The first loadable candidate ends tryEnable successfully, and if none
 * loads it throws ClassNotFoundException. isUnusualEndMob classifies entities by package name.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class UnusualEndForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "unusual_end";

    private final ForgeConfig config;
    /**
     * -1 is both the initial value and the config default, so the getter returns -1 whenever no
     * max_end_mobs_per_chunk key is set.
     */
    private int maxEndMobsPerChunk = -1;
    private boolean protectUnusualEndMobs = false;

    public UnusualEndForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "unusual_end"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Both settings are read before any class lookup, so they keep their configured values
        // even when tryEnable ends by throwing.
        this.maxEndMobsPerChunk = ic != null
                ? ic.getInt("max_end_mobs_per_chunk", -1)
                : config.getInt("integrations.unusual_end.max_end_mobs_per_chunk", -1);
        this.protectUnusualEndMobs = ic != null
                ? ic.getBoolean("protect_unusual_end_mobs", false)
                : config.getBoolean("integrations.unusual_end.protect_unusual_end_mobs", false);
        final String[] candidates = new String[] {
                "com.teamabnormals.unusual_end.core.UnusualEnd",
                "net.tigercrl.unusualend.UnusualEnd"
        };
        // Candidates are tried in array order, and the first one that loads returns immediately.
        // With only the second present, the first throws ClassNotFoundException, which is
        // swallowed, and the second then succeeds.
        for (final String className : candidates) {
            try {
                Class.forName(className);
                return;
            } catch (final ClassNotFoundException ignored) {
                // try next
            }
        }
        // Reached only when every candidate failed to load, so the caller sees a single
        // ClassNotFoundException rather than one per candidate.
        throw new ClassNotFoundException("Could not locate UnusualEnd main class");
    }

    /**
     * Delegates to the base class and leaves both settings untouched.
     */
    @Override public void disable() { super.disable(); }

    public int getMaxEndMobsPerChunk() { return this.maxEndMobsPerChunk; }
    public boolean protectUnusualEndMobs() { return this.protectUnusualEndMobs; }

    /**
     * Returns true when the entity's class package name contains unusual_end. Null input and any
     * Throwable from reflection both give false.
     */
    public boolean isUnusualEndMob(final Entity entity) {
        if (entity == null) return false;
        try {
            final String pkg = entity.getClass().getPackageName();
            return pkg.contains("unusual_end");
        } catch (final Throwable t) {
            return false;
        }
    }
}
