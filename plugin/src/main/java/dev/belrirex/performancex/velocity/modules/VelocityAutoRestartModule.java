/*
 * Shuts the proxy down once a configured number of minutes has passed since the module was
 * enabled, and warns every online player a set number of minutes beforehand. onEnable records the
 * start time and turns both settings into millisecond offsets from it. A 10-second repeating tick
 * then compares the elapsed time against those offsets. The warnSent flag limits the warning to
 * once per enable, and both onEnable and onDisable reset it.
 */
package dev.belrirex.performancex.velocity.modules;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Schedules a full proxy shutdown (with warning messages) at a configured interval.
 */
public final class VelocityAutoRestartModule extends VelocityAbstractModule {

    public static final String ID = "auto-restart";
    @Override public String id() { return ID; }

    private final ProxyServer server;
    /**
     * Holds offsets in milliseconds from enabledAt, not absolute times; with the defaults
     * restartAtMs is 360 × 60,000 = 21,600,000 and warnAtMs is 21,300,000.
     */
    private long restartAtMs;
    private long warnAtMs;
    private long enabledAt;

    public VelocityAutoRestartModule(ProxyServer server, VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
        this.server = server;
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        int restartMinutes = cfgInt(cfg, "restart_at_minutes", 360);
        int warnMinutes    = cfgInt(cfg, "warn_minutes_before", 5);
        enabledAt   = System.currentTimeMillis();
        restartAtMs = restartMinutes * 60_000L;
        // If warn_minutes_before is at least restart_at_minutes, this offset is zero or negative,
        // so the warning goes out on the first tick.
        warnAtMs    = restartAtMs - (warnMinutes * 60_000L);
        warnSent = false;

        keep(scheduler.repeat(10_000L, 10_000L, this::tick));
        LOG.info("[PerformanceX] Velocity auto-restart scheduled in " + restartMinutes + " minutes.");
    }

    @Override
    protected void onDisable() { warnSent = false; }

    private boolean warnSent = false;

    private void tick() {
        long elapsed = System.currentTimeMillis() - enabledAt;

        if (!warnSent && elapsed >= warnAtMs) {
            warnSent = true;
            // Ticks are 10 seconds apart, so the warning can fire up to 10 seconds late, and
            // integer division rounds down: 295 seconds left shows as 4 minutes.
            long secondsLeft = (restartAtMs - elapsed) / 1000L;
            Component msg = Component.text(
                "[PerformanceX] The proxy will restart in " + secondsLeft / 60 + " minutes.",
                NamedTextColor.YELLOW);
            for (Player p : server.getAllPlayers()) p.sendMessage(msg);
            LOG.info("[PerformanceX] Restart warning broadcast sent.");
        }

        if (elapsed >= restartAtMs) {
            LOG.info("[PerformanceX] Initiating scheduled proxy restart.");
            Component shutdownMsg = Component.text(
                "[PerformanceX] Scheduled restart — reconnect shortly.", NamedTextColor.YELLOW);
            // Each player gets the reconnect message as its disconnect reason, and server.shutdown
            // then receives a separate reason of its own.
            for (Player p : server.getAllPlayers()) p.disconnect(shutdownMsg);
            server.shutdown(Component.text("PerformanceX scheduled restart"));
        }
    }
}
