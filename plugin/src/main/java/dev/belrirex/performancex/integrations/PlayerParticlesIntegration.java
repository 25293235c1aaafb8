/*
 * Hides PlayerParticles effects for every online player while TPS is low and shows them again once
 * it recovers, calling the plugin's API through reflection. onEnable loads the API class and
 * instance, which must exist, and looks up the visibility toggle and active-effects methods, which
 * may be missing. onTpsUpdate switches the hidden state using two thresholds, and onDisable
 * restores visibility before dropping the handles.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.entity.Player;

public final class PlayerParticlesIntegration extends AbstractIntegration {

    public static final String ID = "playerparticles";

    private Method getPlayerParticlesApi;
    private Method getActiveEffects;
    private Method toggleParticles;
    private Object ppApi;

    private volatile boolean disableOnLowTps      = true;
    private volatile double  disableThresholdTps  = 16.0;
    private volatile double  enableThresholdTps   = 18.5;
    /**
     * Set to true after a pass that hid particles for all online players. onTpsUpdate and
     * onDisable read it to know whether a restore is owed.
     */
    private volatile boolean disabled             = false;

    public PlayerParticlesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerParticles"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        disableOnLowTps     = getConfig().getBoolean("disable_on_low_tps", true);
        disableThresholdTps = getConfig().getDouble("disable_threshold_tps", 16.0);
        enableThresholdTps  = getConfig().getDouble("enable_threshold_tps", 18.5);

        // Unlike the two optional lookups below, a missing class or getInstance method propagates
        // out of onEnable.
        Class<?> apiCls = Class.forName("dev.esophose.playerparticles.api.PlayerParticlesAPI");
        getPlayerParticlesApi = apiCls.getMethod("getInstance");
        ppApi = getPlayerParticlesApi.invoke(null);

        try {
            getActiveEffects = ppApi.getClass().getMethod("getActivePlayerParticles", org.bukkit.entity.Player.class);
        } catch (Throwable ignored) {}

        try {
            toggleParticles = ppApi.getClass().getMethod("togglePlayerParticleVisibility",
                    org.bukkit.entity.Player.class, boolean.class);
        } catch (Throwable ignored) {}
    }

    @Override
    protected void onDisable() throws Exception {
        // Must run before toggleParticles and ppApi are cleared, because enableAllParticles
        // returns early when either is null.
        if (disabled) enableAllParticles();
        getPlayerParticlesApi = null;
        getActiveEffects      = null;
        toggleParticles       = null;
        ppApi                 = null;
        disabled              = false;
    }

    /** Hides particles below the disable threshold and restores them above the enable threshold. */
    public void onTpsUpdate(double currentTps) {
        if (!disableOnLowTps) return;
        // The gap between the thresholds gives hysteresis. With the defaults 16.0 and 18.5, a drop
        // to 15 hides particles, a later reading of 17 keeps them hidden, and only a reading above
        // 18.5 shows them again.
        if (!disabled && currentTps < disableThresholdTps) disableAllParticles();
        else if (disabled && currentTps > enableThresholdTps) enableAllParticles();
    }

    private void disableAllParticles() {
        // Without the toggle method this is a no-op and disabled stays false, so every later low
        // reading calls it again.
        if (toggleParticles == null || ppApi == null) return;
        try {
            for (var p : plugin.getServer().getOnlinePlayers()) {
                toggleParticles.invoke(ppApi, p, false);
            }
            disabled = true;
            plugin.getLogger().info("[PlayerParticles] Disabled particles due to low TPS");
        } catch (Throwable ignored) {}
    }

    private void enableAllParticles() {
        if (toggleParticles == null || ppApi == null) return;
        try {
            for (var p : plugin.getServer().getOnlinePlayers()) {
                toggleParticles.invoke(ppApi, p, true);
            }
            disabled = false;
            plugin.getLogger().info("[PlayerParticles] Re-enabled particles — TPS recovered");
        } catch (Throwable ignored) {}
    }

    public boolean hasActiveParticles(Player player) {
        if (player == null || ppApi == null || getActiveEffects == null) return false;
        try {
            Object result = getActiveEffects.invoke(ppApi, player);
            // A null or non-collection result counts as no active particles.
            if (!(result instanceof Collection)) return false;
            return !((Collection<?>) result).isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isParticlesDisabled() { return disabled; }
    public boolean disableOnLowTps()     { return disableOnLowTps; }
}
