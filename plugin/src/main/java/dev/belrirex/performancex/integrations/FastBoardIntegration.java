package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Exposes the TPS threshold {@code pause_refresh_below_tps} and the reduced scoreboard
 * refresh interval {@code reduced_refresh_interval_ticks}.
 */
public final class FastBoardIntegration extends AbstractIntegration {
    public static final String ID = "fastboard";
    private double pauseRefreshBelowTps;
    private int reducedRefreshIntervalTicks;

    public FastBoardIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FastBoard"; }
    @Override public String id() { return ID; }

    public double pauseRefreshBelowTps() { return pauseRefreshBelowTps; }
    public int reducedRefreshIntervalTicks() { return reducedRefreshIntervalTicks; }

    @Override
    protected void onEnable() throws Exception {
        // Both values go through the validator with the same defaults as fallbacks.
        ConfigValidator vd = new ConfigValidator(plugin.getLogger(), "fastboard");
        pauseRefreshBelowTps = vd.positiveDouble("pause_refresh_below_tps",
                getConfig().getDouble("pause_refresh_below_tps", 15.0), 15.0);
        // At 20 TPS the default of 40 ticks means one refresh every two seconds.
        reducedRefreshIntervalTicks = vd.positiveInt("reduced_refresh_interval_ticks",
                getConfig().getInt("reduced_refresh_interval_ticks", 40), 40);
        // Throws ClassNotFoundException, so enabling fails without FastBoard, but only after the
        // settings above have been stored.
        Class.forName("fr.mrmicky.fastboard.FastBoard");
        debug("FastBoard detected. pauseBelow=" + pauseRefreshBelowTps
                + " reducedInterval=" + reducedRefreshIntervalTicks + " ticks");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
