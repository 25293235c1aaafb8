package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * CrazyChallenges integration.
 *
 * Stores the {@code throttle_challenge_scans_on_lag} flag, detects
 * CrazyChallenges presence at enable time, and exposes query methods for
 * engine components.
 */
public final class CrazyChallengesIntegration extends AbstractIntegration {

    public static final String ID = "crazychallenges";

    /**
     * Holds either the getInstance() result or the Plugin object. It is null before enable and
     * after disable.
     */
    private Object crazyChallengesInstance;

    private volatile boolean throttleChallengeScansOnLag = true;

    public CrazyChallengesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CrazyChallenges";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so this flag is updated even when enabling then throws.
        throttleChallengeScansOnLag = getConfig().getBoolean("throttle_challenge_scans_on_lag", true);

        Plugin ccPlugin = plugin.getServer().getPluginManager().getPlugin("CrazyChallenges");
        if (ccPlugin == null) {
            throw new Exception("CrazyChallenges plugin not found");
        }

        // Attempt to get the main CrazyChallenges instance via reflection.
        try {
            // The catch takes Throwable, so linkage errors and exceptions thrown inside
            // getInstance() also lead to the fallback rather than failing enable.
            Class<?> mainClass = Class.forName("com.badbones69.crazychallenges.CrazyChallenges");
            crazyChallengesInstance = mainClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // No usable getInstance(); fall back to the plugin object itself.
            crazyChallengesInstance = ccPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        crazyChallengesInstance = null;
    }

    /**
     * Returns {@code true} if PerformanceX should signal a throttle for
     * CrazyChallenges scanner ticks when the server is under lag.
     */
    public boolean isThrottleChallengeScansOnLag() {
        return throttleChallengeScansOnLag;
    }
}
