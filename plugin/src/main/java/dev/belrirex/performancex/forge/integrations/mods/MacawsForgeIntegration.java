/*
 * Detects Macaw's Mods by loading the first of three known main classes, reads whether their tiles
 * should be skipped from the throttler, and answers per-object tile checks. isMacawsTile returns
 * false until tryEnable succeeds and again after disable, because both states leave the sentinel
 * class field null.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Macaw's Mods.
 *
 * <p>Toggles the local {@link #skipMacawsTilesFromThrottler} flag and exposes
 * {@link #isMacawsTile(Object)} to check tile entities.</p>
 */
public final class MacawsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "macaws";

    private final ForgeConfig config;
    /**
     * tryEnable overwrites this before probing, so a failed probe still keeps the configured
     * value, and disable leaves it alone.
     */
    private boolean skipMacawsTilesFromThrottler = true;
    private Class<?> macawsSentinelClass;

    public MacawsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mcwbridges";
    }

    public String pluginName() {
        return "Macaw's Mods";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // The integration's own section, when present, is read with the short key; otherwise the
        // full dotted path comes from the root config, and both default to true.
        skipMacawsTilesFromThrottler = cfg != null
                ? cfg.getBoolean("skip_macaws_tiles_from_throttler", true)
                : config.getBoolean("integrations.macaws.skip_macaws_tiles_from_throttler", true);

        Class<?> located = null;
        // The first class that loads ends the loop, so with bridges and roofs both installed the
        // bridges class becomes the sentinel.
        for (String fqn : new String[] {
                "com.mcwbridges.bridges.MacawsBridges",
                "com.mcwroofs.roofs.MacawsRoofs",
                "com.mcwdoors.doors.MacawsDoors"
        }) {
            try {
                located = Class.forName(fqn);
                break;
            } catch (ClassNotFoundException ignored) {
                // try next
            }
        }
        if (located == null) {
            throw new ClassNotFoundException("No Macaw's Mods classes found on the classpath");
        }
        macawsSentinelClass = located;
    }

    @Override
    public void disable() {
        super.disable();
        macawsSentinelClass = null;
    }

    public boolean isSkipMacawsTilesFromThrottler() {
        return skipMacawsTilesFromThrottler;
    }

    /**
     * Returns {@code true} if skipping is enabled, the mod was found and the
     * class name of {@code tileEntity} starts with {@code com.mcw}.
     */
    public boolean isMacawsTile(Object tileEntity) {
        if (!skipMacawsTilesFromThrottler || tileEntity == null || macawsSentinelClass == null) {
            return false;
        }
        try {
            Class<?> tileClass = tileEntity.getClass();
            String pkg = tileClass.getName();
            // A plain prefix test: a class named com.mcwroofs.X gives true and net.minecraft.X
            // gives false; the sentinel class itself is never compared.
            return pkg.startsWith("com.mcw");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
